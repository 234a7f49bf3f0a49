/*
 * Holds a named parameter and its list of ValueHolder entries. It is read from JSON through the
 * serialized names and can be passed between Android components as a Parcelable.
 */
package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CodingParam implements Parcelable {

    @SerializedName("paramName")
    private String paramName;
    @SerializedName("values")
    private ArrayList<ValueHolder> values;

    public CodingParam() {
    }

    public String getParamName() {
        return paramName;
    }

    public ArrayList<ValueHolder> getValues() {
        return values;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setValues(ArrayList<ValueHolder> values) {
        this.values = values;
    }


    /**
     * Leaves paramName null; only the values are set.
     */
    public CodingParam(ArrayList<ValueHolder> values) {
        this.values = values;
    }

    /**
     * Reads in the same order writeToParcel writes, name then list. A new list is always created,
     * so values is non-null after unparceling.
     */
    protected CodingParam(Parcel in) {
        paramName = in.readString();
        values = new ArrayList<ValueHolder>();
        in.readList(values, ValueHolder.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paramName);
        // Each ValueHolder must be a type Parcel.writeList can write; it is read back with
        // ValueHolder's class loader.
        dest.writeList(values);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CodingParam> CREATOR = new Parcelable.Creator<CodingParam>() {
        @Override
        public CodingParam createFromParcel(Parcel in) {
            return new CodingParam(in);
        }

        @Override
        public CodingParam[] newArray(int size) {
            return new CodingParam[size];
        }
    };
}
