/*
 * Loads the master list of ECU definitions from the encrypted ecus.enc asset, decrypting it with
 * the asset key and IV and parsing the JSON with Gson. The list is kept in a static cache after
 * the first successful load. findByIdentifier resolves a coding record to a definition by trying
 * each of the record's address strings against the definitions' identifiers.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.asynctasks.FileDecompression;
import de.belrafen.bimmercode.external.ExternalLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

public class EcuDefinition {
    @SerializedName("name")
    private String name;

    @SerializedName("group")
    private String group;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("ecuDescriptionFile")
    private String ecuDescriptionFile;

    /**
     * Null until a load succeeds; failures are not cached, so a later call retries the asset.
     */
    private static ArrayList<EcuDefinition> ecuCache = null;

    private static ArrayList<EcuDefinition> loadEcuList() {

        if (ecuCache != null) {
            return ecuCache;
        }

        InputStream ecuListStream;

        try {
            ecuListStream = App.getInstance().getContext().getAssets().open("ecus.enc");
        } catch (IOException e) {
            return null;
        }

        byte[] decryptedBytes;

        try {
            decryptedBytes = FileDecompression.decryptStreamWithKeyIv(ecuListStream, ExternalLib.getAssetKey(), ExternalLib.getAssetIv());
        } catch (FileDecompression.FileDecompressionException fde) {
            return null;
        }

        String jsonString = new String(decryptedBytes);

        StringReader stringReader = new StringReader(jsonString);

        JsonReader reader = new JsonReader(stringReader);

        ecuCache = new GsonBuilder().create().fromJson(reader, new TypeToken<ArrayList<EcuDefinition>>(){}.getType());

        return ecuCache;

    }

    public static EcuDefinition findByIdentifier(EcuCodingRecord record) {

        // Address strings are tried in the record's order, and for each one the whole list is
        // scanned, so the first address with any match decides. The comparison ignores case; for
        // example, an address string 6d matches identifier 6D. The list is decrypted only on the
        // first pass and served from the cache afterwards.
        for (String identifier : record.getAddressStrings()) {
            ArrayList<EcuDefinition> allDefinitions = EcuDefinition.loadEcuList();
            for (EcuDefinition definition : allDefinitions) {
                if (definition.getIdentifier().toLowerCase().equals(identifier.toLowerCase())) {
                    return definition;
                }
            }
        }

        return null;
    }

    public String getEcuDescriptionFile() {
        return ecuDescriptionFile;
    }

    public String getGroup() {
        return group;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
