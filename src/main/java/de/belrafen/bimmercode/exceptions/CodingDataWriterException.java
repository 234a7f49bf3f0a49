/*
 * A checked exception that holds a message only; its constructor takes no cause.
 */
package de.belrafen.bimmercode.exceptions;

/**
 * A step of writing the coding data failed.
 */
public class CodingDataWriterException extends Exception {
    public CodingDataWriterException(String message) {
        super(message);
    }
}
