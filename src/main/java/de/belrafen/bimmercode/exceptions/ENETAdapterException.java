/*
 * Checked exception that carries only a message; its constructor sets no error code.
 */
package de.belrafen.bimmercode.exceptions;

public class ENETAdapterException extends Exception {
    //All exceptions types
    public static int defaultType = 0;

    private int errorCode = defaultType;

    public ENETAdapterException(String message) {
        super(message);
    }

}
