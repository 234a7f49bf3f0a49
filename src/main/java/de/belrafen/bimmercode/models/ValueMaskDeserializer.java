/*
 * Gson adapter that builds a ValueMask from each JSON object. The position, value and mask strings
 * are parsed by ValueMask's JSON constructor.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ValueMaskDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        return new ValueMask(object);
    }
}
