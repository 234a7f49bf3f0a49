/*
 * Holds an expected byte value at a position, with an optional bit mask. It is built either
 * directly or from a JSON object.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.JsonObject;

public class ValueMask {
    private int position;
    private byte value;
    private byte mask;

    public ValueMask(int position, byte value) {
        this.position = position;
        this.value = value;
    }

    public byte getMask() {
        return mask;
    }

    public int getPosition() {
        return position;
    }

    public byte getValue() {
        return value;
    }

    public ValueMask(JsonObject obj) {
        position = Integer.parseInt(obj.get("position").getAsString());
        // Integer.decode accepts decimal, 0x hex or leading-zero octal. byteValue keeps only the
        // low byte, so 0x1FF becomes -1.
        value = Integer.decode(obj.get("value").getAsString()).byteValue();

        if (obj.get("mask") != null) {
            // A mask such as 0b11110000 is read as binary 240 and cast to byte -16. Without a mask
            // key, mask stays 0.
            String rawMask = obj.get("mask").getAsString().replace("0b", "");
            mask = (byte) Integer.parseInt(rawMask, 2);
        }
    }
}
