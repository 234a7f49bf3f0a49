/*
 * Holds one named coding function read from JSON, with its parameters and the BitRange that says
 * where its bits are stored.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CodingFunction {
    @SerializedName("name")
    private String name;
    @SerializedName("params")
    private ArrayList<CodingParam> params;
    @SerializedName("storageInfo")
    private BitRange storageInfo;


    private DataGroup group;

    public CodingFunction() {

    }

    public DataGroup getGroup(){
        return group;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CodingParam> getParams() {
        return params;
    }

    public BitRange getStorageInfo() {
        return storageInfo;
    }

    public void setGroup(DataGroup group) {
        this.group = group;
    }
}
