/*
 * Parcelable pair of ints with no setters. CarColor keeps lists of them, and filterVisible reads
 * first.
 */
package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPair implements Parcelable {
    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // first is written before second, and the Parcel constructor must read them in the same
        // order.
        out.writeInt(this.first);
        out.writeInt(this.second);
    }

    public static final Parcelable.Creator<IntPair> CREATOR = new Parcelable.Creator<IntPair>() {
        @Override
        public IntPair createFromParcel(Parcel in) {
            return new IntPair(in);
        }

        @Override
        public IntPair[] newArray(int size) {
            return new IntPair[size];
        }
    };

    /**
     * Used by CREATOR when unparceling, including when CarColor reads its entries list.
     */
    protected IntPair(Parcel in) {
        this.first = in.readInt();
        this.second = in.readInt();
    }
}
