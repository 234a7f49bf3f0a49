/*
 * Holds a version string that Gson fills from the JSON field "version".
 */
package de.belrafen.bimmercode.models;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
