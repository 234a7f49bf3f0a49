/*
 * Holds a start and end index with a byte mask; the three fields are set once by the constructor
 * and only read afterwards.
 */
package de.belrafen.bimmercode.models;

public class BitRange {
    private Integer start;
    private Integer end;
    private byte mask;

    public BitRange(Integer start, Integer end, byte mask) {
        this.start = start;
        this.end = end;
        this.mask = mask;
    }

    public int getStart() {
        return start;
    }

    public byte getMask() {
        return mask;
    }

    public int getEnd() {
        return end;
    }
}
