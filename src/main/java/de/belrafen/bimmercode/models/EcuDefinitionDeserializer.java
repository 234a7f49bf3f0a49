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
 * Builds an EcuDefinition2 and links each coding function back to it.
 */
public class EcuDefinitionDeserializer implements JsonDeserializer<EcuDefinition2> {

    @Override
    public EcuDefinition2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        EcuDefinition2 ecuDefinition = new EcuDefinition2();

        // Name and address are required; a missing key throws NullPointerException.
        ecuDefinition.setName(jsonObject.get("name").getAsString());
        ecuDefinition.setAddress(jsonObject.get("address").getAsString());
        // If the key is absent, dataGroupClass defaults to "USER".
        if (jsonObject.get("dataGroupClass") != null) {
            ecuDefinition.setDataGroupClass(jsonObject.get("dataGroupClass").getAsString());
        } else {
            ecuDefinition.setDataGroupClass("USER");
        }

        Type arrayType = new TypeToken<List<CodingFunction>>() {
        }.getType();
        // Goes through the context so adapters registered on the same Gson also apply to the
        // functions. If the "functions" key is missing, the loop below throws.
        ArrayList<CodingFunction> functions = context.deserialize(jsonObject.get("functions"), arrayType);

        // Functions receive the definition while it is still being built, before its list is set.
        for (CodingFunction f : functions) {
            f.setGroup(ecuDefinition);
        }

        ecuDefinition.setFunctions(functions);
        return ecuDefinition;
    }

}
