package de.belrafen.bimmercode.exceptions;

/**
 * Checked exception carrying an integer error code (its type) with its message; the static fields
 * name the codes.
 */
public class BluetoothInterfaceException extends Exception {
    //All exceptions types
    public static int defaultType = 0;
    public static int MISSING_PERMISSION = 1;

    private int errorCode = defaultType;

    public BluetoothInterfaceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getType() {
        return errorCode;
    }

}
