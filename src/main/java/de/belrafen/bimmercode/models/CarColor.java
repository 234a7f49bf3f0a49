/*
 * Holds a car color as signed RGB bytes, together with a kind byte, an id and a list of integer
 * pairs. It turns that color into Android color ints, display shades and localized names.
 * filterVisible picks out the colors to show, and getDisplayColor swaps four stored colors for
 * shades closer to how they look. getColorName tries a ColorOption lookup first, then a fixed name
 * table, and finally the hex string. The class is Parcelable, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;
import java.util.Locale;

public class CarColor implements Parcelable {
    private final byte red;
    private final byte green;
    private final byte blue;
    private byte kind;
    private final int id;
    private ArrayList<IntPair> entries = new ArrayList<>();

    public CarColor(byte kind, int id, byte red, byte green, byte blue) {
        this.kind = kind;
        this.id = id;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Skips colors of kind -2 and keeps a color only when the first value of its first entry is 1.
     * Every color that is not skipped must have at least one entry, since get(0) is read.
     */
    public static ArrayList<CarColor> filterVisible(ArrayList<CarColor> colors) {
        ArrayList<CarColor> results = new ArrayList<>();

        for (CarColor color : colors) {
            if (color.getKind() == -2) {
                continue;
            }

            if (color.getEntries().get(0).getFirst() == 1) {
                results.add(color);
            }
        }

        return results;
    }

    public void addEntry(IntPair entry) {
        entries.add(entry);
    }

    public ArrayList<IntPair> getEntries() {
        return entries;
    }

    public byte getBlue() {
        return blue;
    }

    public int getRgb() {
        // The & 0xFF turns each signed byte back into the range 0..255, so a red byte of -112
        // becomes 144 (0x90).
        return Color.rgb(getRed() & 0xFF, getGreen() & 0xFF, getBlue() & 0xFF);
    }

    public byte getKind() {
        return kind;
    }

    /**
     * Compares the packed RGB int exactly. For example, stored bytes 0x90, 0xE0, 0x90 are shown as
     * #FEFEFE. Any color outside the four cases is shown as stored.
     */
    public int getDisplayColor() {
        // Visible color might differ from color sent to BMW
        if (getRgb() == Color.parseColor("#90E090")) {
            // White
            return Color.parseColor("#FEFEFE");
        } else if (getRgb() == Color.parseColor("#8CFE8A")) {
            // Pearl
            return Color.parseColor("#E2DFD2");
        } else if (getRgb() == Color.parseColor("#C8FE42")) {
            // Ivory
            return Color.parseColor("#EDDDAC");
        } else if (getRgb() == Color.parseColor("#FE9A2B")) {
            // Rose
            return Color.parseColor("#FE9A9A");
        } else {
            return Color.rgb(getRed() & 0xFF, getGreen() & 0xFF, getBlue() & 0xFF);
        }
    }

    public String getColorName(Context context) {
        // ColorOption names take precedence over the fixed table below. The table is only
        // consulted when the lookup returns null.
        ColorOption option = ColorOption.findColorByValue(context, getRgb());
        if (option != null) {
            return option.getName();
        }

        if (getRgb() == Color.parseColor("#C8FE42")) {
            return context.getString(R.string.color_ivory);
        } else if (getRgb() == Color.parseColor("#C4FE16")) {
            return context.getString(R.string.color_citrine);
        } else if (getRgb() == Color.parseColor("#FE5016")) {
            return context.getString(R.string.color_coral);
        } else if (getRgb() == Color.parseColor("#FE2C3C")) {
            return context.getString(R.string.color_flamingo);
        } else if (getRgb() == Color.parseColor("#8CFE8A")) {
            // Pearl
            return context.getString(R.string.color_pearl);
        } else if (getRgb() == Color.parseColor("#28FE9C")) {
            return context.getString(R.string.color_turquoise);
        } else if (getRgb() == Color.parseColor("#0FFE10")) {
            return context.getString(R.string.color_emerald);
        } else if (getRgb() == Color.parseColor("#FE9A2B")) {
            return context.getString(R.string.color_rose);
        } else if (getRgb() == Color.parseColor("#10C4FE")) {
            return context.getString(R.string.color_azure);
        } else if (getRgb() == Color.parseColor("#90E090")) {
            // White
            return context.getString(R.string.color_white);
        } else if (getRgb() == Color.parseColor("#D76E14")) {
            return context.getString(R.string.color_bronze);
        } else if (getRgb() == Color.parseColor("#931A01")) {
            // Orange
            return context.getString(R.string.color_orange);
        } else if (getRgb() == Color.parseColor("#0020FE")) {
            return context.getString(R.string.color_blue);
        } else if (getRgb() == Color.parseColor("#10FE32")) {
            return context.getString(R.string.color_green);
        } else if (getRgb() == Color.parseColor("#783CFE")) {
            return context.getString(R.string.color_lilac);
        }

        return getHexString();
    }

    public byte getGreen() {
        return green;
    }

    public String getHexString() {
        // %02X on a byte prints its unsigned two-digit form, so -1 formats as FF. The result
        // always has seven characters, such as #90E090.
        return String.format(Locale.getDefault(), "#%02X%02X%02X",
                        getRed(), getGreen(), getBlue()
        );
    }

    public int getId() {
        return id;
    }

    public byte getRed() {
        return red;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order kind, id, red, green, blue, entries must match the reads in
        // CarColor(Parcel).
        out.writeByte(this.kind);
        out.writeInt(this.id);
        out.writeByte(this.red);
        out.writeByte(this.green);
        out.writeByte(this.blue);
        out.writeList(this.entries);
    }

    public static final Parcelable.Creator<CarColor> CREATOR = new Parcelable.Creator<CarColor>() {
        @Override
        public CarColor createFromParcel(Parcel in) {
            return new CarColor(in);
        }

        @Override
        public CarColor[] newArray(int size) {
            return new CarColor[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. entries gets a fresh list, filled
     * with IntPair objects through the IntPair class loader.
     */
    protected CarColor(Parcel in) {
        this.kind = in.readByte();
        this.id = in.readInt();
        this.red = in.readByte();
        this.green = in.readByte();
        this.blue = in.readByte();
        this.entries = new ArrayList<>();
        in.readList(this.entries, IntPair.class.getClassLoader());
    }
}
