/*
 * Wraps one block's address and raw bytes and works out its checksum byte through the catalog.
 * checksumRange looks up the group with the block's id and takes the storage range of that group's
 * checksum function. readChecksum and updateChecksum then read or rewrite the byte at that range's
 * start. Without a catalog group or a checksum function, updateChecksum leaves the data untouched.
 */
package de.belrafen.bimmercode.coding;

import de.belrafen.bimmercode.models.BitRange;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.DataGroup;

/**
 * One block of an ECU's coding data: the data group's address and its bytes.
 */
public class CodingBlock {
    private final int id;
    private final byte[] data;

    /**
     * The Integer id is unboxed here, so it must not be null. The array is kept, not copied, so
     * writes through getData change this block.
     */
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

    /**
     * Gives an unsigned view of one byte, 0..255, so masking works without sign extension.
     */
    public int getByte(int index) {
        return data[index] & 0xFF;
    }

    /**
     * True when the catalog describes a data group at this block's address.
     */
    public boolean isKnown(EcuCollection ecus) {
        return ecus.findParameterById(id) != null;
    }

    /**
     * The byte stored under the group's checksum function (0 when the group has none).
     */
    public byte readChecksum(EcuCollection ecus) {
        BitRange range = checksumRange(ecus);
        if (range == null) {
            return 0;
        }
        // Only the range's start byte holds the checksum, and it is returned signed.
        return data[range.getStart()];
    }

    /**
     * Recomputes the group's checksum byte: the low byte of the sum of every other byte of the
     * block. Special ECUs (types 0x24, 0x6B) store its two's complement, so that the whole block
     * sums to zero.
     */
    public void updateChecksum(EcuCollection ecus, boolean special) {
        BitRange range = checksumRange(ecus);
        if (range == null) {
            return;
        }
        // Example: bytes 10 20 ?? F0 with the checksum at index 2 sum to 0x120. The plain byte
        // becomes 20; the special one becomes E0, which brings the block's total to 0x200, low
        // byte 00.
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            if (i != range.getStart()) {
                sum += data[i] & 0xFF;
            }
        }
        // The cast keeps the low eight bits of the int sum or of its negation.
        data[range.getStart()] = (byte) (special ? -sum : sum);
    }

    private BitRange checksumRange(EcuCollection ecus) {
        DataGroup group = ecus.findParameterById(id);
        if (group == null) {
            return null;
        }
        CodingFunction checksum = group.findChecksumFunction();
        if (checksum == null) {
            return null;
        }
        return checksum.getStorageInfo();
    }
}
