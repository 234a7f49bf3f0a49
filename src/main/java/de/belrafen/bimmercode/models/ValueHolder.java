/*
 * Carries a nullable position and a byte value across Android Parcels, and offers a generic helper
 * that clones any Parcelable by writing it to a Parcel and reading it back through its Parcel
 * constructor.
 */
package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a nullable Integer position and a byte value. Only the value can change after
 * construction.
 */
public class ValueHolder implements Parcelable {
    private Integer position;
    private byte value;

    public ValueHolder(Integer position, byte value) {
        this.position = position;
        this.value = value;
    }

    /**
     * Needs a constructor taking a single Parcel that reflection can call from here; if creating
     * the copy throws, the stack trace is printed and null is returned.
     */
    public static <T extends Parcelable> T copyParcelable(T t) {
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Rewinds so the constructor reads from the start of the data just written.
        p.setDataPosition(0);
        Parcelable other = null;
        try {
            other = t.getClass().getDeclaredConstructor(Parcel.class).newInstance(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached whether or not the copy succeeded, because the catch swallows the exception, so
        // the Parcel is always returned to the pool.
        p.recycle();
        // Unchecked cast; the copy is built from t's own class, so it fits T unless it is null.
        return (T) other;
    }

    public Integer getPosition() {
        return position;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null position. Write order must match the read order in the Parcel
        // constructor.
        dest.writeValue(this.position);
        dest.writeByte(this.value);
    }

    protected ValueHolder(Parcel in) {
        // Integer's class loader lets readValue rebuild the boxed position, or null if null was
        // written.
        this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.value = in.readByte();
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
