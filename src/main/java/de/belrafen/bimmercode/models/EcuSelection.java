/*
 * Holds the Identity objects picked together and decides which of them is primary: an item whose
 * serial is in a fixed set, else the first item. Equality and the wildcard check both work from
 * that computed primary, not from the stored primary field. The selection travels as a Parcelable
 * that keeps a null item list apart from an empty one.
 */
package de.belrafen.bimmercode.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.belrafen.bimmercode.coding.Identity;

import java.util.ArrayList;
import java.util.Objects;

public class EcuSelection implements Parcelable {

    /**
     * Null only after setItems(null) or after unparceling a null list; findPrimaryItem and addItem
     * expect it non-null.
     */
    private ArrayList<Identity> items;
    /**
     * Set only through setPrimary and carried through parceling; equals and hasWildcard don't read
     * it.
     */
    private Identity primary;

    public EcuSelection() {
        items = new ArrayList<>();
    }

    public void addItem(Identity item) {
        items.add(item);
    }

    public Identity getPrimary() {
        return primary;
    }

    public ArrayList<Identity> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EcuSelection)) return false;
        Identity primaryLocal = findPrimaryItem();
        EcuSelection other = (EcuSelection)obj;
        // Both sides compute their primary item, so two selections with different stored primary
        // fields can still be equal.
        if (!Objects.equals(primaryLocal, other.findPrimaryItem())) return false;
        ArrayList<Identity> localItems = getItems();
        ArrayList<Identity> otherItems = other.getItems();
        // Items are compared one way: each item here must be in the other list, and extra items in
        // the other list are not checked.
        for (Identity item: localItems) {
            if (!otherItems.contains(item)) return false;
        }
        return true;
    }

    public boolean hasWildcard() {
        // An empty selection counts as a wildcard; otherwise any "255" in a full id does, by
        // substring match.
        if (findPrimaryItem() == null) return true;
        if (findPrimaryItem().getFullId().contains("255")) return true;
        for (Identity item : items) {
            if (item.getFullId().contains("255")) return true;
        }
        return false;
    }

    public Identity findPrimaryItem(){
        if (items.size() == 0) return null;
        // Items whose serial is one of these known values are taken as primary
        for (Identity item : items) {
            if (item.getSerialHex().equals("0000009C")) return item;

            if (item.getSerialHex().equals("00000A07")) return item;

            if (item.getSerialHex().equals("00000911")) return item;

            if (item.getSerialHex().equals("00000909")) return item;

            if (item.getSerialHex().equals("00001412")) return item;

            if (item.getSerialHex().equals("00000014")) return item;

            if (item.getSerialHex().equals("000011AB")) return item;

            if (item.getSerialHex().equals("00000552")) return item;

            if (item.getSerialHex().equals("000017BC")) return item;

            if (item.getSerialHex().equals("00005FA9")) return item;

            if (item.getSerialHex().equals("00007083")) return item;

            if (item.getSerialHex().equals("00001B29")) return item;

            if (item.getSerialHex().equals("00001D92")) return item;
        }
        // If no items match, simply return the first item (last resort)
        return items.get(0);
    }

    public void setPrimary(Identity primary) {
        this.primary = primary;
    }

    public void setItems(ArrayList<Identity> items) {
        this.items = items;
    }

    protected EcuSelection(Parcel in) {
        // Flag byte 0x01 means a list follows; it must match the byte writeToParcel writes.
        if (in.readByte() == 0x01) {
            items = new ArrayList<Identity>();
            in.readList(items, Identity.class.getClassLoader());
        } else {
            items = null;
        }
        primary = (Identity) in.readValue(Identity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is flag byte, optional list, then primary; the Parcel constructor reads in
        // the same order.
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
        dest.writeValue(primary);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EcuSelection> CREATOR = new Parcelable.Creator<EcuSelection>() {
        @Override
        public EcuSelection createFromParcel(Parcel in) {
            return new EcuSelection(in);
        }

        @Override
        public EcuSelection[] newArray(int size) {
            return new EcuSelection[size];
        }
    };
}
