package de.belrafen.bimmercode.exceptions;

/**
 * Checked exception carrying a caller-supplied error code (its type); the static constants name
 * codes 0 through 5. SILENT errors get no dialog.
 */
public class DCANUSBInterfaceException extends Exception {
    //All exceptions types
    public static int defaultType = 0;
    public static int USB_PERMISSION_MISSING = 1;
    public static int SILENT = 2;
    public static int typeThree = 3;
    public static int typeFour = 4;
    public static int typeFive = 5;

    private int errorCode = defaultType;

    public DCANUSBInterfaceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getType() {
        return errorCode;
    }

}
