package de.belrafen.bimmercode.models;

/**
 * Immutable description of one coded value: where it sits (byte offset and bit length), its label,
 * and its lower and upper bound.
 */
public class CodingParameter {
    private final int byteOffset;
    private final int bitLength;
    private final String label;
    private final CarColor lowerBound;
    private final CarColor upperBound;


    /**
     * Constructor
     *
     * @param label
     * @param byteOffset
     * @param bitLength
     * @param lower
     * @param upper
     */
    public CodingParameter(String label, int byteOffset, int bitLength, CarColor lower, CarColor upper) {
        // The argument order differs from the field order: label first, then offset, length, lower
        // bound, upper bound.
        this.byteOffset = byteOffset;
        this.bitLength = bitLength;
        this.label = label;
        this.lowerBound = lower;
        this.upperBound = upper;
    }


    /**
     * Returns lower bound
     *
     * @return
     */
    public CarColor getLowerBound() {
        return lowerBound;
    }


    /**
     * Returns byte offset
     *
     * @return
     */
    public int getByteOffset() {
        return byteOffset;
    }


    /**
     * Returns upper bound
     *
     * @return
     */
    public CarColor getUpperBound() {
        return upperBound;
    }


    /**
     * Returns bit length
     *
     * @return
     */
    public int getBitLength() {
        return bitLength;
    }


    /**
     * Returns parameter label
     *
     * @return
     */
    public String getLabel() {
        return label;
    }
}
