/*
 * Model of one data group, filled through the setters by DataGroupDeserializer. Reads of the
 * functions go through getFunctions, which filters on every call, so findChecksumFunction and any
 * other caller never see a function whose name contains unbelegt.
 */
package de.belrafen.bimmercode.models;

import java.util.ArrayList;

/**
 * Data group of a coding description: name, address string, data group class and coding functions.
 */
public class DataGroup {

    private String name;
    private String address;
    private String dataGroupClass;
    /**
     * Held as given by setFunctions and includes the filtered entries; getFunctions throws
     * NullPointerException if this was never set.
     */
    private ArrayList<CodingFunction> functions;

    /**
     * "0x40" decodes as hex (64), "010" as octal (8), anything else as decimal. Other text throws
     * NumberFormatException.
     */
    public int getAddress() {
        // Also throws NullPointerException if no address was ever set.
        return Integer.decode(address);
    }

    /**
     * Searches only the filtered function list, matching case-sensitively. Returns the first hit,
     * or null.
     */
    public CodingFunction findChecksumFunction() {
        for (CodingFunction function : getFunctions()) {
            // A name such as CHECKSUM_A matches, but a name ending in CHECKSUM matches neither
            // pattern, because CHECKSUM does not contain CSUM.
            if (function.getName().contains("CSUM") || function.getName().contains("CHECKSUM_")) {
                return function;
            }
        }
        return null;
    }

    public String getDataGroupClass() {
        return dataGroupClass;
    }

    /**
     * Builds a new list on each call and drops names containing "unbelegt" in any case. Changing
     * the returned list does not change the definition.
     */
    public ArrayList<CodingFunction> getFunctions() {
        ArrayList<CodingFunction> newFunctionList = new ArrayList<CodingFunction>();
        for (CodingFunction f : functions) {
            // Compared in lower case, so "UNBELEGT_1" and "Unbelegt" are both dropped; every
            // function's name must be non-null.
            if (f.getName().toLowerCase().contains("unbelegt")) continue;
            newFunctionList.add(f);
        }
        return newFunctionList;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDataGroupClass(String dataGroupClass) {
        this.dataGroupClass = dataGroupClass;
    }

    public void setFunctions(ArrayList<CodingFunction> functions) {
        this.functions = functions;
    }

    public void setName(String name) {
        this.name = name;
    }
}
