/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package de.belrafen.bimmercode.exceptions;

/**
 * A coding data description file is missing or could not be read.
 */
public class CodingDataDescriptionException extends Exception {
    public CodingDataDescriptionException(String message) {
        super(message);
    }
}
