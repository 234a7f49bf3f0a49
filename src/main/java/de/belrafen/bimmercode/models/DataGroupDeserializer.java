/*
 * Gson deserializer for DataGroup. It copies the name, address and class from the JSON object,
 * deserializes the functions list through the context, and gives each function a back-reference to
 * the group before attaching the list. The result links group and functions both ways.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a DataGroup and links each coding function back to it.
 */
public class DataGroupDeserializer implements JsonDeserializer<DataGroup> {

    @Override
    public DataGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        DataGroup dataGroup = new DataGroup();

        // Name and address are required; a missing key throws NullPointerException.
        dataGroup.setName(jsonObject.get("name").getAsString());
        dataGroup.setAddress(jsonObject.get("address").getAsString());
        // If the key is absent, dataGroupClass defaults to "USER".
        if (jsonObject.get("dataGroupClass") != null) {
            dataGroup.setDataGroupClass(jsonObject.get("dataGroupClass").getAsString());
        } else {
            dataGroup.setDataGroupClass("USER");
        }

        // The anonymous TypeToken subclass keeps the generic List<CodingFunction> type, which a
        // plain class literal would lose.
        Type arrayType = new TypeToken<List<CodingFunction>>() {
        }.getType();
        // Goes through the context so adapters registered on the same Gson also apply to the
        // functions. If the "functions" key is missing, the loop below throws.
        ArrayList<CodingFunction> functions = context.deserialize(jsonObject.get("functions"), arrayType);

        // Functions receive the group while it is still being built, before its list is set.
        for (CodingFunction f : functions) {
            f.setGroup(dataGroup);
        }

        // The group keeps every function, unbelegt ones included; getFunctions copies and filters
        // this list only when it is read.
        dataGroup.setFunctions(functions);
        return dataGroup;
    }

}
