/*
 * Builds a ValueHolder from a JSON object with an int "position" and a numeric "value" string.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class ValueDeserializer implements JsonDeserializer<ValueHolder> {

    @Override
    public ValueHolder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject object = json.getAsJsonObject();
        Integer position = object.get("position").getAsInt();
        // decode accepts decimal, 0x or # hex, and leading-zero octal; only the low eight bits are
        // kept, so "0x1FF" becomes 0xFF, which is byte -1.
        byte value = (byte) (Integer.decode(object.get("value").getAsString()) & 0xFF);
        return new ValueHolder(position, value);
    }
}
