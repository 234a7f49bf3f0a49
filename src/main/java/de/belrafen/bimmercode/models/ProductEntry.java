/*
 * Reads a list of products from an encrypted JSON asset and finds localized names for them.
 * loadAll decrypts the asset with the key and IV from ExternalLib, parses it with Gson and caches
 * the list statically. findProgram searches that list by name among entries of type "P", and
 * getLocalizedName selects one of eight translations by the device language.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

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
import java.util.Locale;

public class ProductEntry {
    /**
     * Static list shared by every caller; it is set only after a successful parse, so a failed
     * load is retried on the next call.
     */
    private static ArrayList<ProductEntry> cache = null;

    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;

    @SerializedName("en")
    private String english;
    @SerializedName("de")
    private String german;
    @SerializedName("ja")
    private String japanese;
    @SerializedName("fr")
    private String french;
    @SerializedName("it")
    private String italian;
    @SerializedName("es")
    private String spanish;
    @SerializedName("pl")
    private String polish;
    @SerializedName("ko")
    private String korean;

    public static ProductEntry findProgram(Context context, String programName) {
        ArrayList<ProductEntry> entries = loadAll(context);
        for (ProductEntry e : entries) {
            // The name match ignores case but the type must be exactly "P"; a null programName or
            // a null name in the data throws NullPointerException, and the type is checked only
            // after the name matches.
            if (e.getName().toLowerCase().equals(programName.toLowerCase()) && e.getType().equals("P")) {
                return e;
            }
        }
        // Null when no entry of type "P" has the name, which is also the result when loading
        // failed and the list is empty.
        return null;
    }

    public static ArrayList<ProductEntry> loadAll(Context context) {
        if (cache != null) return cache;

        try {
            InputStream is = App.getInstance().getContext().getAssets().open("salapa.enc");
            byte[] jsonData = FileDecompression.decryptStreamWithKeyIv(is, ExternalLib.getAssetKey(), ExternalLib.getAssetIv());
            // Bytes are turned into text with the platform default charset.
            String jsonString = new String(jsonData);

            StringReader reader = new StringReader(jsonString);
            JsonReader jsonReader = new JsonReader(reader);
            ArrayList<ProductEntry> programData = new GsonBuilder()
                    .create().fromJson(jsonReader, new TypeToken<ArrayList<ProductEntry>>() {
                    }.getType());

            cache = programData;
            return programData;
        } catch (FileDecompression.FileDecompressionException e) {
            return new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Uses the default locale's language code, e.g. "it" gives the Italian text; languages not
     * listed get English, and a translation absent from the JSON comes back null.
     */
    public String getLocalizedName() {
        String language = Locale.getDefault().getLanguage();

        if (language.equals("de"))
            return german;
        else if (language.equals("ja"))
            return japanese;
        else if (language.equals("fr"))
            return french;
        else if (language.equals("it"))
            return italian;
        else if (language.equals("es"))
            return spanish;
        else if (language.equals("ko"))
            return korean;
        else if (language.equals("pl"))
            return polish;
        return english;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
