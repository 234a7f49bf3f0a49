/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package de.belrafen.bimmercode.exceptions;

/**
 * The adapter is too slow to write the coding data.
 */
public class InsufficientAdapterPerformanceException extends Exception {
    public InsufficientAdapterPerformanceException(String message) {
        super(message);
    }
}
