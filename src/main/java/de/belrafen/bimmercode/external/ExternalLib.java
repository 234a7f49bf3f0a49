/*
 * Hands out fixed key, IV and password strings. Every getter returns a constant, so all callers
 * share the same values, and changing one stops the app from reading data that was encrypted with
 * the old value.
 */
package de.belrafen.bimmercode.external;

/**
 * The app's own keys for its data files (AES, hex) and for the log file. The data build
 * (src/main/data/BuildData.java) encrypts the bundled data with the same keys.
 */
public class ExternalLib {

    /** Password for the encrypted log lines. */
    public static String getLogPassword() {
        return "37fEfeF_6jjAOKY4X3AloFTE";
    }

    /** Key of the files in the data folder (ECU infos, options). */
    public static String getDataKey() {
        // Each key and IV here is 32 hex digits, which is 16 bytes after conversion; a key and its
        // IV must change together with the data build.
        return "20f1e6fbbbeb6768070596ce0f9b7635";
    }

    /** IV of the files in the data folder (ECU infos, options). */
    public static String getDataIv() {
        return "72fab33ccfd205d3943259710ade00ca";
    }

    /** Key of the encrypted assets. */
    public static String getAssetKey() {
        return "8c140b52a3e57d071945e165a67acc34";
    }

    /** IV of the encrypted assets. */
    public static String getAssetIv() {
        return "d524a10093fa575064b4ce47b8f78fcc";
    }

    /** Key of the coding data descriptions. */
    public static String getKey() {
        return "34040eedcdc0ba62601d524fa98a7ee2";
    }

    /** IV of the coding data descriptions. */
    public static String getIv() {
        return "22a2201dc7055883991666fc06ae8dd9";
    }
}
