/*
 * Represents one control unit found on the vehicle: its bus address, a name, the CAFD identities
 * read from it and an error flag, with coding info attached lazily. Display text and icons come
 * from the ECU info when it has been resolved. Otherwise they come from the EcuGroup for the
 * address and the series saved in app settings. Backup and coding checks go through
 * CodingDescription for each CAFD identity. The Parcelable form carries every field so an Ecu can
 * cross Android component boundaries.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.keys.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class Ecu implements Parcelable {

    /**
     * Values returned by getVariant.
     */
    public static int TYPE_DEFAULT = 0;
    public static int TYPE_BASIC = 1;
    public static int TYPE_PRIMARY = 2;
    public static int TYPE_SECONDARY = 3;
    public static int TYPE_TERTIARY = 4;

    protected byte address;
    protected String name;

    protected EcuSelection cafds;

    /**
     * Tri-state in parcels, so null survives a round trip; isEcuInfoAvailable treats only TRUE as
     * an error.
     */
    protected Boolean hasErrors = false;

    private CodingEcuInfo ecuInfo;

    public Ecu (byte address, String name) {
        this.address = address;
        this.name = name;
    }

    public void setHasErrors(Boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public void setCafds(EcuSelection cafds) {
        this.cafds = cafds;
    }

    public byte getAddress() {
        return this.address;
    }

    public int getVariant() {
        EcuSelection cafds = getCafds();
        if (cafds != null && cafds.getItems() != null) {
            // Returns on the first item whose serial is one of the four listed; items matching
            // none are skipped. No match, or no CAFDs, gives TYPE_DEFAULT. Serial 000017BE splits
            // on the major version: 53 or higher is primary, 52 or lower is secondary.
            for (Identity item : cafds.getItems()) {
                if (item.getSerialHex().equalsIgnoreCase("000051DD")) {
                    return TYPE_TERTIARY;
                } else {
                    if (item.getSerialHex().equalsIgnoreCase("00005FA9")) {
                        return TYPE_BASIC;
                    } else {
                        if (item.getSerialHex().equalsIgnoreCase("000017BC")) {
                            return TYPE_PRIMARY;
                        } else {
                            if (item.getSerialHex().equalsIgnoreCase("000017BE")) {
                                if (item.getMajor() > 52) {
                                    return TYPE_PRIMARY;
                                } else {
                                    return TYPE_SECONDARY;
                                }
                            }
                        }
                    }
                }
            }
        }

        return Ecu.TYPE_DEFAULT;
    }

    public ArrayList<String> getCafdFiles() {

        ArrayList<String> fileNames = new ArrayList<>();

        // All or nothing: one identity without a backup file makes the whole result null.
        // getCafds() must be set before calling.
        for (Identity identity : this.getCafds().getItems()) {

            String fileName = CodingDescription.findBackupFile(identity);

            if (fileName == null) {
                return null;
            }

            fileNames.add(FileUtils.getDataPath() + File.separator + fileName);
        }

        return fileNames;
    }

    public boolean isCodable() {

        if (this.cafds == null) {
            return false;
        }

        if (this.cafds.getItems() == null) {
            return false;
        }

        // Every CAFD must have a backup; an empty item list passes and counts as codable.
        for (Identity cafd : this.cafds.getItems()) {

            if (!CodingDescription.hasBackup(cafd)) {
                return false;
            }
        }

        return true;
    }

    public boolean isBackupSupported() {
        return CodingOption.encFileExists(this.getIdentifier());
    }

    public Boolean hasErrors() {
        return this.hasErrors;
    }

    public String getDisplayName() {

        int seriesId = SeriesModel.getSavedSeries(App.getInstance().getContext());

        EcuGroup ecuGroup = EcuGroup.findGroup(this.getAddress(), seriesId);

        if (ecuGroup != null) {
            return ecuGroup.getDescriptionText();
        }

        return "";
    }

    public CodingEcuInfo getEcuInfo(Context context) {

        // Caches only a found entry; a null result is looked up again on the next call.
        if (this.ecuInfo != null) {
            return this.ecuInfo;
        }

        this.ecuInfo = CodingEcuInfo.findForEcu(this, context);

        return this.ecuInfo;
    }

    public String getIdentifier() {
        if (this.getCafds() == null) {
            return "";
        }

        // The primary item's serial is the key that CodingEcuInfo.findForEcu and isBackupSupported
        // match against; the result is an empty string when that serial is unavailable.
        Identity identity = this.getCafds().findPrimaryItem();
        if (identity == null) {
            return "";
        }

        return identity.getSerialHex();
    }

    public int getIconResource() {
        int seriesId = SeriesModel.getSavedSeries(App.getInstance().getContext());

        EcuGroup ecuGroup = EcuGroup.findGroup(this.getAddress(), seriesId);

        if (ecuGroup == null) {
            return R.drawable.ic_cpu;
        }

        return ecuGroup.getIconRes();
    }

    public String getFileName() {
        // Only addresses 0x6D and 0x6E get a two-digit hex address prefix; for example, address
        // 0x6D with name ABC gives 6D_ABC.
        if (this.getAddress() != (byte) 0x6D && this.getAddress() != (byte) 0x6E) {
            return name;
        }

        return String.format("%02X_%s", this.getAddress(), name);
    }

    public EcuSelection getCafds() {
        return cafds;
    }

    public boolean isSpecialEcu() {
        return this.getAddress() == (byte) 0x63 || this.getIdentifier().equals("00004224");
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(this.getEcuName());
        stringBuilder.append(": ");

        EcuSelection cafds = getCafds();

        if (cafds != null && cafds.getItems() != null) {
            String seperator = "";
            for (Identity item : cafds.getItems()) {
                stringBuilder.append(seperator);
                stringBuilder.append(item.getFullId());
                seperator = ", ";
            }
        } else {
            stringBuilder.append("no cafds available");
        }

        if (this.isCodable()) {
            stringBuilder.append(" - codable");
        } else {
            stringBuilder.append(" - not codable");
        }

        return stringBuilder.toString();
    }

    public boolean hasMissingCafds() {
        if (this.getCafds() == null) {
            return true;
        }

        // A wildcard in the selection also counts as missing.
        if (this.getCafds().hasWildcard()) {
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. hasErrors takes one byte: 0 false, 1
        // true, 2 null.
        dest.writeByte(this.address);
        dest.writeString(this.name);
        dest.writeValue(this.cafds);
        dest.writeValue(this.ecuInfo);

        if (this.hasErrors == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.hasErrors ? 1 : 0));
        }
    }

    /**
     * Reads the field only, so it stays false until getEcuInfo has resolved an entry or a parcel
     * carried one in. A null error flag counts as no errors.
     */
    public boolean isEcuInfoAvailable() {
        return this.ecuInfo != null && !Boolean.TRUE.equals(this.hasErrors());
    }

    public String getDisplayTitle(Context context) {

        if (this.ecuInfo != null) {
            // Addresses 0x43 and 0x44 get a localized left or right suffix after the name.
            if (this.getAddress() == (byte) 0x43) {
                return String.format("%s %s", this.ecuInfo.getLocalizedName(), context.getString(R.string.left));
            } else if (this.getAddress() == (byte) 0x44) {
                return String.format("%s %s", this.ecuInfo.getLocalizedName(), context.getString(R.string.right));
            }

            return this.ecuInfo.getLocalizedName();
        }

        // Without ECU info, falls back to the group for this address in the saved series, then to
        // a generic unknown label.
        int seriesId = SeriesModel.getSavedSeries(App.getInstance().getContext());

        EcuGroup ecuGroup = EcuGroup.findGroup(this.getAddress(), seriesId);

        if (ecuGroup != null) {
            return ecuGroup.getNameText();
        }

        return App.getInstance().getContext().getString(R.string.unknown_ecu);
    }

    public String getEcuName() {

        if (this.ecuInfo != null) {
            return this.ecuInfo.getShortName();
        }

        return App.getInstance().getContext().getString(R.string.unknown_ecu);
    }

    protected Ecu(Parcel in) {
        this.address = in.readByte();
        this.name = in.readString();
        this.cafds = (EcuSelection) in.readValue(EcuSelection.class.getClassLoader());
        this.ecuInfo = (CodingEcuInfo) in.readValue(CodingEcuInfo.class.getClassLoader());

        byte tmpHasErrors = in.readByte();
        this.hasErrors = tmpHasErrors == 2 ? null : tmpHasErrors != 0;
    }

    public static final Creator<Ecu> CREATOR = new Creator<Ecu>() {
        @Override
        public Ecu createFromParcel(Parcel source) {
            return new Ecu(source);
        }

        @Override
        public Ecu[] newArray(int size) {
            return new Ecu[size];
        }
    };
}
