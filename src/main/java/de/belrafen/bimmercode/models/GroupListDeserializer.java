/*
 * Gson adapter that turns the top-level JSON object of a coding file into the list of DataGroup it
 * holds.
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
 * Reads only the top-level "dataGroups" array as a list of DataGroup and ignores other keys.
 */
public class GroupListDeserializer implements JsonDeserializer<ArrayList<DataGroup>> {

    @Override
    public ArrayList<DataGroup> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Gson throws IllegalStateException here if the top level is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        Type collectionType = new TypeToken<List<DataGroup>>(){}.getType();
        // If "dataGroups" is missing, get returns null, and that null is what is passed on.
        return context.deserialize(jsonObject.get("dataGroups"), collectionType);
    }
}
