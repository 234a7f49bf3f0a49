package de.belrafen.bimmercode.coding;

/**
 * One block of an ECU's coding data: the data group's address and its bytes.
 */
public class CodingBlock {
    private final int id;
    private final byte[] data;

    public CodingBlock(Integer id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    public int getByte(int index) {
        return data[index] & 0xFF;
    }
}
