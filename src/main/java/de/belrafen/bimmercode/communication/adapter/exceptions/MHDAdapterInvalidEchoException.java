/*
 * A plain checked exception that stores only the message and passes it on to Exception.
 */
package de.belrafen.bimmercode.communication.adapter.exceptions;

/**
 * The Wi-Fi adapter did not echo the sent message, so it is one that sends no echo.
 */
public class MHDAdapterInvalidEchoException extends Exception {
    public MHDAdapterInvalidEchoException(String message) {
        super(message);
    }
}
