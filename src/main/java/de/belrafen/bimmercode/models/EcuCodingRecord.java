package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.belrafen.bimmercode.keys.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.IllegalFormatCodePointException;

/**
 * An ECU identified by a raw payload. The getters read bytes 9 to 13, so the payload needs at
 * least 14 bytes.
 */
public class EcuCodingRecord extends Ecu implements Parcelable {
    private int seriesId;

    private byte[] payload;

    private EcuDefinition ecuDefinition;

    private CodingDefinition mapping;


    /**
     * Constructor
     *
     * @param address
     * @param payload
     */
    public EcuCodingRecord(byte address, byte[] payload, int seriesId) {
        super(address, null);
        this.payload = payload;
        this.seriesId = seriesId;
    }


    public static final Parcelable.Creator<EcuCodingRecord> CREATOR = new Parcelable.Creator<EcuCodingRecord>() {
        @Override
        public EcuCodingRecord createFromParcel(Parcel in) {
            return new EcuCodingRecord(in);
        }

        @Override
        public EcuCodingRecord[] newArray(int size) {
            return new EcuCodingRecord[size];
        }
    };


    /**
     * Returns true for the ECU addresses 0x24 and 0x6B
     *
     * @return
     */
    public boolean isSpecialType() {
        // Compared as raw addresses; no other address counts as special.
        if (getAddress() == 0x24) {
            return true;
        }
        if (getAddress() == 0x6B) {
            return true;
        }
        return false;
    }


    /**
     * Returns payload byte 9
     *
     * @return
     */
    public int getBlockIndex() {
        // Returned as a signed byte: 0x0A gives 10, 0x85 gives -123.
        return payload[9];
    }


    /**
     * Returns block index as hex code prefixed with C
     *
     * @return
     */
    public String getBlockCode() {
        // Index 10 gives "C0A", and index 0x85 gives "C85".
        return String.format("C%02X", getBlockIndex() & 0xFF);
    }


    /**
     * Returns payload bytes 10 and 11 as hex
     *
     * @return
     */
    public String getDataKey() {
        // Byte arguments print as two unsigned hex digits; bytes 0x1A and 0x2b give "1A2B".
        return String.format("%02X%02x", payload[10], payload[11]).toUpperCase();
    }


    /**
     * Returns ECU description for this ECU
     *
     * @return
     */
    public EcuDefinition getDescription() {
        // A null lookup result is not cached, so the lookup runs again on each call until it finds
        // a description.
        if (ecuDefinition != null) {
            return ecuDefinition;
        } else {
            ecuDefinition = EcuDefinition.findByIdentifier(this);
            return ecuDefinition;
        }
    }


    /**
     * Returns coding definition for this ECU
     *
     * @return
     */
    public CodingDefinition getMapping() {
        // Cached the same way: a null result is looked up again on the next call.
        if (mapping != null) {
            return mapping;
        } else {
            mapping = CodingDefinition.findDefinition(this);
            return mapping;
        }
    }


    /**
     * Returns addresses used for identifying this ECU
     *
     * @return
     */
    public ArrayList<String> getAddressStrings() {
        ArrayList<String> result = new ArrayList<>();
        // Three forms, from most to least specific. For address 0x24, sub code "AB" and key "1A2B"
        // they are "24 .AB. 1A2B", "24 00AB 1A2B" and "24 ---- 1A2B".
        result.add(String.format("%02x .%s. %s", getAddress(), getSubCode(), getDataKey()));
        result.add(String.format("%02x 00%s %s", getAddress(), getSubCode(), getDataKey()));
        result.add(String.format("%02x ---- %s", getAddress(), getDataKey()));
        return result;
    }


    /**
     * Returns series id
     *
     * @return
     */
    public int getSeriesId() {
        return seriesId;
    }


    /**
     * Returns subtype of the ECU
     *
     * @return
     */
    public String getSubCode() {
        // Payload bytes 12 and 13 as characters
        try {
            // Bytes 0x61 and 0x62 give "AB". A byte of 0x80 or above is a negative code point,
            // which makes format throw and yields "--".
            return String.format("%c%c", payload[12], payload[13]).toUpperCase();
        } catch (IllegalFormatCodePointException ex) {
            // Not valid characters
        }
        return "--";
    }


    /**
     * Returns list of cafd files for this ECU
     *
     * @return
     */
    @Override
    public ArrayList<String> getCafdFiles() {
        ArrayList<String> result = new ArrayList<>();

        // Needs a mapping; unlike isCodable, this does not check for null.
        String fileName = String.format("%s.%s.enc",
            getMapping().getName(),
            getMapping().getCodingIndex());
        result.add(FileUtils.getDataPath() + File.separator + fileName);
        return result;
    }


    /**
     * Returns true if ecu can be coded or not
     *
     * @return
     */
    @Override
    public boolean isCodable() {
        if (getMapping() == null) {
            return false;
        }
        // Codable only when a mapping exists and its file "<name>.<codingIndex>.enc" is present in
        // the CAFD directory.
        String fileName = String.format("%s.%s.enc",
            getMapping().getName(),
            getMapping().getCodingIndex());
        return new File(FileUtils.getDataPath() + File.separator + fileName).exists();
    }


    /**
     * Returns ECU identifier
     *
     * @return
     */
    @Override
    public String getIdentifier() {
        // Requires a mapping.
        return getMapping().getName();
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getEcuName());

        if (getDescription() != null) {
            builder.append(" - ");
            builder.append(getDescription().getIdentifier());
            builder.append(",");
            builder.append(getDescription().getName());
            builder.append(",");
            builder.append(getDescription().getEcuDescriptionFile());
            builder.append(",");
            builder.append(getDescription().getGroup());
        } else {
            builder.append(" - no description available");
        }

        if (getMapping() != null) {
            builder.append(" - ");
            builder.append(getMapping().getName());
            builder.append(".");
            builder.append(getMapping().getCodingIndex());

        } else {
            builder.append(" - no mapping available");
            builder.append(" - ");
            builder.append(getBlockCode());
        }

        if (isCodable()) {
            builder.append(" - codable");
        } else {
            builder.append(" - not codable");
        }
        return builder.toString();
    }


    // Constructor used by parcelable
    protected EcuCodingRecord(Parcel in) {
        // Read order must match writeToParcel: parent fields, then series id, then payload.
        // Description and mapping are not parcelled and are looked up again on first use.
        super(in);
        seriesId = in.readInt();
        payload = in.createByteArray();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(seriesId);

        dest.writeByteArray(payload);
    }


    @Override
    public boolean isSpecialEcu() {
        return false;
    }

    @Override
    public boolean hasMissingCafds() {
        return false;
    }
}
