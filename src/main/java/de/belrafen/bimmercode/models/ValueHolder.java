package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a nullable Integer tag and a byte flag. Only the flag can change after
 * construction.
 */
public class ValueHolder implements Parcelable {
    private Integer tag;
    private byte flag;

    public ValueHolder(Integer tag, byte flag) {
        this.tag = tag;
        this.flag = flag;
    }

    /**
     * Copies any Parcelable by writing it to a Parcel and reading it back through its (Parcel)
     * constructor, found by reflection. If that fails, the stack trace is printed and null is
     * returned.
     */
    public static <T extends Parcelable> T copyParcelable(T t) {
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Rewinds so the constructor reads from the first written value.
        p.setDataPosition(0);
        Parcelable other = null;
        try {
            other = t.getClass().getDeclaredConstructor(Parcel.class).newInstance(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.recycle();
        return (T) other;
    }

    public Integer getTag() {
        return tag;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null tag. Write order must match the read order in the Parcel
        // constructor.
        dest.writeValue(this.tag);
        dest.writeByte(this.flag);
    }

    protected ValueHolder(Parcel in) {
        this.tag = (Integer) in.readValue(Integer.class.getClassLoader());
        this.flag = in.readByte();
    }

    public static final Creator<ValueHolder> CREATOR = new Creator<ValueHolder>() {
        @Override
        public ValueHolder createFromParcel(Parcel source) {
            return new ValueHolder(source);
        }

        @Override
        public ValueHolder[] newArray(int size) {
            return new ValueHolder[size];
        }
    };
}
