/*
 * Gson model of one selectable value of a coding option: a name stored in encoded form, plus the
 * requirements that CodingOption.matchesVariant checks against the store. Those checks tell
 * whether this value is currently set.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.annotations.SerializedName;

import de.belrafen.bimmercode.util.TextUtils;

import java.util.ArrayList;

public class Variant {
    @SerializedName("name")
    protected String name;
    @SerializedName("functions")
    private ArrayList<Requirement> functions;

    public ArrayList<Requirement> getFunctions() {
        return functions;
    }

    public String getDecodedName() {
        return TextUtils.decode(name);
    }

    public String getName() {
        return name;
    }

    public void setFunctions(ArrayList<Requirement> values) {
        this.functions = values;
    }

    public void setName(String name) {
        this.name = name;
    }
}
