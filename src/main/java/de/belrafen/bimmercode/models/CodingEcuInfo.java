/*
 * Holds per-ECU coding flags read from an encrypted JSON file in the app data directory, plus
 * their Parcelable form for passing between Android components. loadEcuInfos decrypts
 * coding-ecu-infos.enc with the data key and IV, parses it with Gson and keeps the list in a
 * static cache for the life of the process. findForEcu scans that list for the entry whose
 * identifier equals the ECU's. The Boolean flags are tri-state (true, false, null), and each
 * getter decides how null is exposed.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.belrafen.bimmercode.asynctasks.FileDecompression;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.localization.Translator;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

public class CodingEcuInfo implements Parcelable {

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("expertModeEnabled")
    private Boolean expertModeEnabled;

    @SerializedName("partialCodingAllowed")
    private Boolean partialCodingAllowed;

    @SerializedName("adapterRestrictionEnabled")
    private Boolean adapterRestrictionEnabled;

    /**
     * The parcel constructor can still set this to null, so its getter treats null as false.
     */
    @SerializedName("secondaryIdentifierCodingAllowed")
    private Boolean secondaryIdentifierCodingAllowed = false;

    /**
     * Set on the first successful load and then returned unchanged; a failed load leaves it null,
     * so the next call retries.
     */
    private static ArrayList<CodingEcuInfo> ecuInfoCache = null;

    public Boolean getAdapterRestrictionEnabled() {

        // An absent flag means no adapter restriction.
        if (adapterRestrictionEnabled == null) {
            return false;
        }

        return adapterRestrictionEnabled;
    }

    /**
     * Unlike the other flag getters, this passes null through, so callers must handle a missing
     * value.
     */
    public Boolean getExpertModeEnabled() {
        return expertModeEnabled;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLocalizedName() {
        return Translator.translate(this.getName());
    }

    public String getName() {
        return this.name;
    }

    public Boolean getPartialCodingAllowed() {

        // Secondary identifier coding overrides the stored flag: when it is allowed, partial
        // coding is reported as false. Otherwise the raw value is returned and may be null.
        if (this.getSecondaryIdentifierCodingAllowed()) {
            return false;
        }

        return partialCodingAllowed;
    }

    public Boolean getSecondaryIdentifierCodingAllowed() {
        if (secondaryIdentifierCodingAllowed == null) {
            return false;
        }

        return secondaryIdentifierCodingAllowed;
    }

    public String getShortName() {
        return shortName;
    }

    public static CodingEcuInfo findForEcu(Ecu ecu, Context context) {

        ArrayList<CodingEcuInfo> allInfos = CodingEcuInfo.loadEcuInfos(context);
        if (allInfos == null) {
            return null;
        }

        // Linear scan; if the file holds duplicates, the first entry with an equal identifier
        // wins.
        for (CodingEcuInfo ecuInfo : allInfos) {
            if (ecuInfo.getIdentifier().equals(ecu.getIdentifier())) {
                return ecuInfo;
            }
        }

        return null;
    }

    public static ArrayList<CodingEcuInfo> loadEcuInfos(Context context) {

        if (ecuInfoCache != null) {
            return ecuInfoCache;
        }

        // Read from the writable data path, not from the APK assets as CodingDefinition and
        // EcuDefinition are.
        File ecuInfoFile = new File(FileUtils.getDataPath() + File.separator + "coding-ecu-infos.enc");

        byte[] decryptedBytes;

        try {
            decryptedBytes = FileDecompression.decryptFile(ecuInfoFile,
                    ExternalLib.getDataKey(),
                    ExternalLib.getDataIv());
        } catch (FileDecompression.FileDecompressionException fde) {
            return null;
        }

        String jsonString = new String(decryptedBytes);
        StringReader stringReader = new StringReader(jsonString);
        JsonReader reader = new JsonReader(stringReader);

        ecuInfoCache = new GsonBuilder().create().fromJson(reader, new TypeToken<ArrayList<CodingEcuInfo>>(){}.getType());

        return ecuInfoCache;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the order read back in the Parcel constructor. Each Boolean
        // takes one byte: 0 false, 1 true, 2 null.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(shortName);

        if (this.expertModeEnabled == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.expertModeEnabled ? 1 : 0));
        }

        if (this.partialCodingAllowed == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.partialCodingAllowed ? 1 : 0));
        }

        if (this.adapterRestrictionEnabled == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.adapterRestrictionEnabled ? 1 : 0));
        }

        if (this.secondaryIdentifierCodingAllowed == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.secondaryIdentifierCodingAllowed ? 1 : 0));
        }
    }

    protected CodingEcuInfo(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
        this.shortName = in.readString();

        byte tmpExpertModeEnabled = in.readByte();
        // Byte 2 restores null; any other non-zero byte reads as true.
        this.expertModeEnabled = tmpExpertModeEnabled == 2 ? null : tmpExpertModeEnabled != 0;

        byte tmpPartialCodingAllowed = in.readByte();
        this.partialCodingAllowed = tmpPartialCodingAllowed == 2 ? null : tmpPartialCodingAllowed != 0;

        byte tmpAdapterRestrictionEnabled = in.readByte();
        this.adapterRestrictionEnabled = tmpAdapterRestrictionEnabled == 2 ? null : tmpAdapterRestrictionEnabled != 0;

        byte tmpSecondaryIdentifierCodingAllowed = in.readByte();
        this.secondaryIdentifierCodingAllowed = tmpSecondaryIdentifierCodingAllowed == 2 ? null : tmpSecondaryIdentifierCodingAllowed != 0;
    }

    public static final Creator<CodingEcuInfo> CREATOR = new Creator<CodingEcuInfo>() {
        @Override
        public CodingEcuInfo createFromParcel(Parcel source) {
            return new CodingEcuInfo(source);
        }

        @Override
        public CodingEcuInfo[] newArray(int size) {
            return new CodingEcuInfo[size];
        }
    };
}
