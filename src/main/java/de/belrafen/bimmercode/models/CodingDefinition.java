/*
 * Maps a numeric series ID to an asset name, decrypts that series' JSON asset with the asset key
 * and IV, and parses it with Gson into a list of definitions cached per series name.
 * findDefinition is the entry point. It loads the list for the record's series, then matches on
 * block code and description table name, and retries once without a two-character suffix such as
 * _2. Any failure along the way (unknown series, missing asset, failed decryption) yields null.
 * Nothing is cached on failure, so the next call tries again.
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
import java.util.HashMap;
import java.util.Map;

public class CodingDefinition {

    @SerializedName("name")
    private String name;
    @SerializedName("descriptionName")
    private String descriptionName;
    @SerializedName("codingIndex")
    private String codingIndex;

    /**
     * Keyed by series name, so series IDs that map to the same name share one parsed list; for
     * example, 0x1E and 0x1F both map to E60. Entries are never removed.
     */
    private static Map<String, ArrayList> definitionCache = new HashMap<>();

    private static ArrayList<CodingDefinition> loadDefinitions(int seriesId) {

        String seriesName = getSeriesName(seriesId);
        if (seriesName == null) {
            return null;
        }

        if (definitionCache.containsKey(seriesName)) {
            return definitionCache.get(seriesName);
        }

        // The asset file is the series name plus .enc; for example, series 0x1C gives E89.enc.
        String fileName = String.format("%s.enc", seriesName);

        InputStream ecuListStream;

        try {
            ecuListStream = App.getInstance().getContext().getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }

        byte[] decryptedBytes;

        try {
            decryptedBytes = FileDecompression.decryptStreamWithKeyIv(ecuListStream, ExternalLib.getAssetKey(), ExternalLib.getAssetIv());
        } catch (FileDecompression.FileDecompressionException fde) {
            return null;
        }

        // Decodes the decrypted bytes with the platform default charset.
        String jsonString = new String(decryptedBytes);

        StringReader stringReader = new StringReader(jsonString);

        JsonReader reader = new JsonReader(stringReader);

        ArrayList<CodingDefinition> definitions = new GsonBuilder().create().fromJson(reader, new TypeToken<ArrayList<CodingDefinition>>(){}.getType());
        // Only lists that were loaded and parsed reach the cache.
        definitionCache.put(seriesName, definitions);

        return definitions;

    }

    private static String getSeriesName(int seriesId) {

        if (SeriesModel.isSeriesSupported(seriesId)) {
            return null;
        }

        // Several IDs collapse onto one series name; any ID not listed below returns null.
        if (seriesId == 0x1C || seriesId == 0x1D || seriesId == 0x20 || seriesId == 0x23) {
            return "E89";
        }

        if (seriesId == 0x1E || seriesId == 0x1F) {
            return "E60";
        }

        if (seriesId == 0x21 || seriesId == 0x22) {
            return "E70";
        }

        if (seriesId == 0x24) {
            return "R56";
        }

        return null;
    }

    public static CodingDefinition findDefinition(EcuCodingRecord record) {

        ArrayList<CodingDefinition> allDefinitions = CodingDefinition.loadDefinitions(record.getSeriesId());
        if (allDefinitions == null) {
            return null;
        }

        for (CodingDefinition definition : allDefinitions) {
            if (definition.getCodingIndex().equals(record.getBlockCode()) &&
                    definition.getDescriptionName().equals(record.getDescription().getName())) {
                return definition;
            }
        }

        // Fallback: a table name ending in _2 through _6 is retried with the suffix removed, still
        // requiring the same coding index. For example, a description named FOO_3 matches a
        // definition whose descriptionName is FOO. The name needs at least two characters for the
        // substring below.
        String tableName = record.getDescription().getName();
        String endString = tableName.substring(tableName.length() - 2);

        if (endString.equals("_2") || endString.equals("_3") || endString.equals("_4") || endString.equals("_5") || endString.equals("_6")) {

            String tableNameToSearch = record.getDescription().getName().substring(0, tableName.length() - 2);

            for (CodingDefinition definition : allDefinitions) {
                if (definition.getCodingIndex().equals(record.getBlockCode()) &&
                        definition.getDescriptionName().equals(tableNameToSearch)) {
                    return definition;
                }
            }
        }

        return null;
    }

    public String getCodingIndex() {
        return codingIndex;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public String getName() {
        return name;
    }
}
