package de.belrafen.bimmercode.exceptions;

/**
 * Checked exception carrying an integer error code with its message; the static fields name codes
 * 0 and 1.
 */
public class BluetoothInterfaceException extends Exception {
    //All exceptions types
    public static int defaultType = 0;
    public static int typeOne = 1;

    private int errorCode = defaultType;

    public BluetoothInterfaceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
