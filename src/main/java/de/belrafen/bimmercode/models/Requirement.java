/*
 * Gson model of one condition in a variant: a named coding function, whether it may be missing,
 * and the byte values it must hold.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Requirement {
    @SerializedName("optional")
    private boolean optional;
    @SerializedName("values")
    private ArrayList<ValueMask> values;
    @SerializedName("name")
    private String name;

    public boolean isOptional() {
        return optional;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ValueMask> getValues() {
        return values;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the list, copying position and value from each holder. The masks built here keep a
     * mask of 0.
     */
    public void setValues(ArrayList<ValueHolder> values) {
        this.values = new ArrayList<>();
        for (ValueHolder value : values) {
            ValueMask mask = new ValueMask(value.getPosition(), value.getValue());
            this.values.add(mask);
        }
    }
}
