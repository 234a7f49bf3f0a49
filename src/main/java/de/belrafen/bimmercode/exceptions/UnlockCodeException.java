package de.belrafen.bimmercode.exceptions;

/**
 * The head unit's unlock code could not be read or checked (EcuActivity: the unit may not be an
 * original one).
 */
public class UnlockCodeException extends Exception {
}
