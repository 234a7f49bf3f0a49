/*
 * Holds the four numbers that identify a coding data description and renders them as the text ids
 * used to name and compare descriptions. equals and hashCode both go through getFullId, so two
 * identities are equal exactly when their formatted full ids match. The Parcelable part writes and
 * reads the four ints in one fixed order, so an Identity can travel in an Android Parcel.
 */
package de.belrafen.bimmercode.coding;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The identity of one coding data description (CAFD) of an ECU: its serial and its version
 * (major, minor, patch). The full id "000017BC-005-012-034" names its description file; the
 * short id "000017BC-005-012" leaves out the patch level. A version part of 255 is a wildcard.
 */
public class Identity implements Parcelable {
    private final int serial;
    private final int major;
    private final int minor;
    private final int patch;

    public Identity(int serial, int major, int minor, int patch) {
        this.serial = serial;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public String getSerialHex() {
        // Produces eight upper-case hex digits, zero-padded. A negative serial shows its two's
        // complement, so -1 gives FFFFFFFF.
        return String.format("%08X", serial);
    }

    public int getMajor() {
        return major;
    }

    public String getShortId() {
        // Each version part is padded to three digits; a value above 999 simply gets more digits.
        return String.format("%s-%03d-%03d", getSerialHex(), major, minor);
    }

    public String getFullId() {
        return String.format("%s-%03d", getShortId(), patch);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Identity)) {
            return false;
        }
        return getFullId().equals(((Identity) obj).getFullId());
    }

    @Override
    public int hashCode() {
        return getFullId().hashCode();
    }

    @Override
    public String toString() {
        return getFullId();
    }

    /**
     * Must read the fields in the order writeToParcel writes them: serial, major, minor, patch.
     */
    protected Identity(Parcel in) {
        serial = in.readInt();
        major = in.readInt();
        minor = in.readInt();
        patch = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serial);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(patch);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
