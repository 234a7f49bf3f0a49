/*
 * Exposes two key strings supplied by the native "keys" library.
 */
package de.belrafen.bimmercode.crypto;

public class Keys {
    static {
        System.loadLibrary("keys");
    }

    public static native String getLogKey();

    public static native String getKeyAccessKey();

}
