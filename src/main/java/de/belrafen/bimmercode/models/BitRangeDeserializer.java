/*
 * Gson deserializer that builds a BitRange from a JSON object holding an integer start, an integer
 * end and a binary-string mask.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class BitRangeDeserializer implements JsonDeserializer<BitRange> {

    @Override
    public BitRange deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();

        Integer start = jsonObject.get("start").getAsInt();
        Integer end = jsonObject.get("end").getAsInt();
        // Removes "0b" and parses the rest in base 2, e.g. "0b10000001" gives 129, which the byte
        // cast stores as -127.
        byte mask = (byte) Integer.parseInt(jsonObject.get("mask").getAsString().replace("0b", ""), 2);

        return new BitRange(start, end, mask);
    }

}
