/*
 * Models one ECU found on the vehicle: its address byte, its name, the selection of data-file Ecus
 * that was set for it, a lazily looked-up EcuInfo and a tri-state coded flag. Codability questions
 * check each Ecu in the selection against CafdFiles. Display text comes from the cached EcuInfo
 * when one is present, otherwise from an EcuGroup found by address and the model year in
 * VehicleSettings. It travels as a Parcelable: writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.storage.DemoDataPaths;

import java.io.File;
import java.util.ArrayList;

public class EcuItem implements Parcelable {
    protected byte ecuId;
    protected String name;
    /**
     * Boxed, so it can be null; the parcel code encodes null separately from true and false.
     */
    protected Boolean coded = false;
    protected EcuSelection cafdSet;
    /**
     * Cache filled by getEcuDetails. getTitle, getEcuName and hasEcuDetails change their result
     * once it is set.
     */
    private EcuInfo ecuDetails;

    public EcuItem(byte ecuId, String name) {
        this.ecuId = ecuId;
        this.name = name;
    }

    public byte getEcuId() {
        return this.ecuId;
    }

    /**
     * Returns null instead of a partial list as soon as any Ecu has no resolvable data file: with
     * three Ecus where the second fails, the first path is discarded and null comes back. The
     * selection and its Ecu list must be non-null here; hasAllCafds checks both. Each path is
     * DemoDataPaths' directory plus the platform separator plus the resolved file.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<>();

        for (de.belrafen.bimmercode.coding.Ecu ecu : this.getCafdSet().getEcus()) {
            String filePath = CafdFiles.resolveDataFile(ecu);

            if (filePath == null) {
                return null;
            }

            paths.add(DemoDataPaths.getDirectory() + File.separator + filePath);
        }

        return paths;
    }

    /**
     * True only when the selection and its Ecu list exist and every Ecu has a data file; an empty
     * Ecu list yields true.
     */
    public boolean hasAllCafds() {
        if (this.cafdSet == null) {
            return false;
        }

        if (this.cafdSet.getEcus() == null) {
            return false;
        }

        for (de.belrafen.bimmercode.coding.Ecu ecu : this.cafdSet.getEcus()) {
            if (!CafdFiles.hasDataFile(ecu)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes the preferred Ecu's name to Option.isValidId, or an empty string when there is no
     * selection or no preferred Ecu.
     */
    public boolean hasValidId() {
        return Option.isValidId(this.getFirstCafdName());
    }

    public Boolean getCoded() {
        return this.coded;
    }

    /**
     * Looks the group up by address and the configured model year, so the text can differ for the
     * same item after the year setting changes.
     */
    public String getSpecName() {
        Context context = App.getInstance().getContext();
        int year = VehicleSettings.getYear(context);

        EcuGroup group = EcuGroup.findGroup(this.getEcuId(), year);

        if (group != null) {
            return group.getTranslatedDescription();
        }

        return "";
    }

    /**
     * Caches only non-null results, so a lookup that returned null is repeated on every later
     * call.
     */
    public EcuInfo getEcuDetails(Context context) {
        if (this.ecuDetails != null) {
            return this.ecuDetails;
        }

        return this.ecuDetails = EcuInfo.findEcuInfo(this, context);
    }

    /**
     * Returns the name of the Ecu chosen by findPreferredEcu, which is not necessarily the first
     * in the list, or an empty string when there is none.
     */
    public String getFirstCafdName() {
        if (this.getCafdSet() == null) {
            return "";
        }

        de.belrafen.bimmercode.coding.Ecu preferredEcu = this.getCafdSet().findPreferredEcu();

        if (preferredEcu == null) {
            return "";
        }

        return preferredEcu.getName();
    }

    public String getDisplayName() {
        // Only addresses 109 and 110 take the formatted branch; every other address returns the
        // stored name unchanged.
        if (this.getEcuId() == 109 || this.getEcuId() == 110) {
            return String.format("", this.getEcuId(), this.name);
        }

        return this.name;
    }

    public EcuSelection getCafdSet() {
        return this.cafdSet;
    }

    /**
     * Address 99 is always skippable; any other item is skippable when getFirstCafdName yields an
     * empty string.
     */
    public boolean isSkippable() {
        if (this.getEcuId() == 99) {
            return true;
        }

        return this.getFirstCafdName().equals("");
    }

    @Override
    public String toString() {
        // Produces text such as "short name: a, b - codable". The separator is empty before the
        // first Ecu and ", " after it, and the suffix comes from hasAllCafds.
        StringBuilder sb = new StringBuilder();
        sb.append(this.getEcuName());
        sb.append(": ");

        EcuSelection selection = this.getCafdSet();

        if (selection == null || selection.getEcus() == null) {
            sb.append("no cafds available");
        } else {
            String separator = "";

            for (de.belrafen.bimmercode.coding.Ecu ecu : selection.getEcus()) {
                sb.append(separator);
                sb.append(ecu.getFullName());
                separator = ", ";
            }
        }

        if (this.hasAllCafds()) {
            sb.append(" - codable");
        } else {
            sb.append(" - not codable");
        }

        return sb.toString();
    }

    /**
     * True when no selection is set or the selection reports itself invalid.
     */
    public boolean hasNoCafds() {
        if (this.getCafdSet() == null) {
            return true;
        }

        return this.getCafdSet().isInvalid();
    }

    public boolean hasEcuDetails() {
        // Becomes false once coded is true, even while details are cached.
        return this.ecuDetails != null && !this.getCoded();
    }

    /**
     * Addresses 67 and 68 take their own formatted branches built from the left and right strings;
     * with no details, the group name for the current year is used, then the unknown-ECU string.
     */
    public String getTitle(Context context) {
        if (this.ecuDetails != null) {
            if (this.getEcuId() == 67) {
                return String.format("", this.ecuDetails.getTranslatedName(), context.getString(R.string.left));
            }

            if (this.getEcuId() == 68) {
                return String.format("%s %s", this.ecuDetails.getTranslatedName(), context.getString(R.string.right));
            }

            return this.ecuDetails.getTranslatedName();
        }

        // The fallback reads the year and strings through the application context rather than the
        // context passed in.
        Context appContext = App.getInstance().getContext();
        int year = VehicleSettings.getYear(appContext);
        EcuGroup group = EcuGroup.findGroup(this.getEcuId(), year);

        if (group != null) {
            return group.getTranslatedName();
        }

        return appContext.getString(R.string.unknown_ecu);
    }

    /**
     * Reads only the cache and never triggers a lookup, so it gives the unknown-ECU string until
     * getEcuDetails has succeeded.
     */
    public String getEcuName() {
        if (this.ecuDetails != null) {
            return this.ecuDetails.getShortName();
        }

        return App.getInstance().getContext().getString(R.string.unknown_ecu);
    }

    public void setCoded(Boolean coded) {
        this.coded = coded;
    }

    public void setCafdSet(EcuSelection cafds) {
        this.cafdSet = cafds;
    }

    // Parcelable implementation

    public static final Parcelable.Creator<EcuItem> CREATOR = new Parcelable.Creator<EcuItem>() {
        @Override
        public EcuItem createFromParcel(Parcel in) {
            return new EcuItem(in);
        }

        @Override
        public EcuItem[] newArray(int size) {
            return new EcuItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; coded goes last as 0, 1
        // or 2, with 2 meaning null.
        dest.writeByte(this.ecuId);
        dest.writeString(this.name);
        dest.writeValue(this.cafdSet);
        dest.writeValue(this.ecuDetails);

        if (this.coded == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.coded ? 1 : 0));
        }
    }

    protected EcuItem(Parcel in) {
        this.ecuId = in.readByte();
        this.name = in.readString();
        this.cafdSet = (EcuSelection) in.readValue(EcuSelection.class.getClassLoader());
        this.ecuDetails = (EcuInfo) in.readValue(EcuInfo.class.getClassLoader());

        byte b = in.readByte();
        // The byte 2 restores null, 0 restores false, and any other value restores true.
        this.coded = (b == 2) ? null : b != 0;
    }
}
