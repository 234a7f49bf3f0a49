/*
 * Looks up localized descriptions for application numbers in a JSON list read from an encrypted
 * asset. loadAll decrypts the asset with the key and IV supplied by ExternalLib, parses it with
 * Gson into FscEntry objects and keeps the list in a static cache. findByApplicationNumber scans
 * that list, and getLocalizedDescription picks the text for the device language.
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

public class FscEntry {

    /**
     * Shared by all callers once a load succeeds; it stays null after a failed load, so the next
     * call tries to read the asset again.
     */
    private static ArrayList<FscEntry> cache = null;

    @SerializedName("applicationNumber")
    private String applicationNumber;

    @SerializedName("en")
    private String english;
    @SerializedName("de")
    private String german;
    @SerializedName("ja")
    private String japanese;
    @SerializedName("fr")
    private String french;

    public static FscEntry findByApplicationNumber(Context context, String applicationNumber) {
        ArrayList<FscEntry> entries = loadAll(context);
        for (FscEntry e : entries) {
            // Compares lowercase forms, so "00a1" matches "00A1"; a null argument, or a null
            // number in a scanned entry, throws NullPointerException.
            if (e.getApplicationNumber().toLowerCase().equals(applicationNumber.toLowerCase())) {
                return e;
            }
        }
        // Also reached when loading failed and the list is empty.
        return null;
    }

    public static ArrayList<FscEntry> loadAll(Context context) {
        if (cache != null) return cache;

        try {
            InputStream is = App.getInstance().getContext().getAssets().open("swt.enc");
            byte[] jsonData = FileDecompression.decryptStreamWithKeyIv(is, ExternalLib.getAssetKey(), ExternalLib.getAssetIv());
            String jsonString = new String(jsonData);

            StringReader reader = new StringReader(jsonString);
            JsonReader jsonReader = new JsonReader(reader);
            ArrayList<FscEntry> swtList = new GsonBuilder()
                    .create().fromJson(jsonReader, new TypeToken<ArrayList<FscEntry>>() {
                    }.getType());

            cache = swtList;
            return swtList;
        } catch (FileDecompression.FileDecompressionException e) {
            return new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    /**
     * Only de, ja and fr have their own text; any other language, e.g. "es", falls back to
     * English, and a translation absent from the JSON comes back null.
     */
    public String getLocalizedDescription() {
        String language = Locale.getDefault().getLanguage();

        if (language.equals("de"))
            return german;
        else if (language.equals("ja"))
            return japanese;
        else if (language.equals("fr"))
            return french;
        return english;
    }

}
