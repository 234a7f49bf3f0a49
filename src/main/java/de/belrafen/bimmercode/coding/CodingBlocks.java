/*
 * Holds the coding data read from one control unit as a list of blocks and maps catalog functions
 * onto bits of those blocks. The reads (extractRawValues, extractValues, readValue) and the write
 * (writeBits) each find the block by the function's group address. They work on that block's bytes
 * in place, so every change lands in the arrays owned by the CodingBlock objects. equalsExcept
 * compares two readouts block by block, and clone gives an independent copy whose bytes can be
 * edited separately.
 */
package de.belrafen.bimmercode.coding;

import de.belrafen.bimmercode.models.BitRange;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingParam;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.ValueHolder;
import de.belrafen.bimmercode.models.ValueMask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One ECU's coding data: its blocks, keyed by the data group's address. A function's value is
 * read and written through its storage range: bytes start..end of its group's block, each masked
 * by the range's mask and shifted down to bit 0.
 */
public class CodingBlocks implements Cloneable {
    /**
     * Blocks keep the order in which they were added. Ids are not checked for duplicates, and
     * findBlock returns the first match.
     */
    private ArrayList<CodingBlock> blocks = new ArrayList<>();

    public CodingBlocks() {
    }

    public void addBlock(CodingBlock block) {
        blocks.add(block);
    }

    public ArrayList<CodingBlock> getBlocks() {
        return blocks;
    }

    /**
     * The block with that id, or null.
     */
    public CodingBlock findBlock(int id) {
        for (CodingBlock block : blocks) {
            if (block.getId() == id) {
                return block;
            }
        }
        return null;
    }

    /**
     * One value per byte of the range, tagged with its offset from the range's start.
     */
    public ArrayList<ValueHolder> extractValues(CodingFunction function, BitRange range) {
        ArrayList<ValueHolder> values = new ArrayList<>();
        ArrayList<Integer> raw = extractRawValues(function, range);
        // Each raw value, already shifted down, is narrowed to a byte, so 0x80..0xFF come out
        // negative.
        for (int i = 0; i < raw.size(); i++) {
            values.add(new ValueHolder(i, raw.get(i).byteValue()));
        }
        return values;
    }

    public ArrayList<Integer> extractRawValues(CodingFunction function, BitRange range) {
        ArrayList<Integer> values = new ArrayList<>();
        CodingBlock block = findBlock(function.getGroup().getAddress());
        // When no block exists for the group, an empty list is returned rather than null.
        if (block == null) {
            return values;
        }
        // Example: mask 0x30 on byte B7 keeps 0x30, which is shifted down 4 bits to give 3. A zero
        // mask gives 0 for every byte.
        int mask = range.getMask() & 0xFF;
        // Start and end are both included, so a range 4..6 yields three values.
        for (int i = range.getStart(); i <= range.getEnd(); i++) {
            values.add((block.getByte(i) & mask) >> Integer.numberOfTrailingZeros(mask));
        }
        return values;
    }

    /**
     * Writes the param's values (position = offset from the range's start) into the function's bits;
     * the other bits of each byte are kept.
     */
    public void writeBits(EcuCollection ecus, CodingFunction function, CodingParam param) {
        CodingBlock block = findBlock(function.getGroup().getAddress());
        if (block == null) {
            return;
        }
        // The range comes from the catalog's setting detail here, whereas readValue uses the
        // function's own storage info.
        BitRange range = ecus.getSettingDetail(function);
        int mask = range.getMask() & 0xFF;
        int shift = Integer.numberOfTrailingZeros(mask);
        for (ValueHolder value : param.getValues()) {
            int index = range.getStart() + value.getPosition();
            // Example: mask 0x30, value 2, stored byte B7 gives bits 0x20 and a cleared byte 0x87,
            // so the result is A7. Value bits above the mask are dropped, so value 5 writes 1.
            // With a zero mask the byte is left as it is.
            int bits = ((value.getValue() & 0xFF) << shift) & mask;
            block.getData()[index] = (byte) ((block.getByte(index) & ~mask) | bits);
        }
    }

    /**
     * The byte at the mask's position within the function's range, masked by the mask's own
     * mask (the range's mask when it has none), as a signed byte to compare with the mask's value.
     */
    public Integer readValue(CodingFunction function, ValueMask mask) {
        BitRange range = function.getStorageInfo();
        CodingBlock block = findBlock(function.getGroup().getAddress());
        if (block == null) {
            // MIN_VALUE lies outside the byte range, so it never equals a mask value when no block
            // was read.
            return Integer.MIN_VALUE;
        }
        // A mask of 0 falls back to the range's mask.
        byte bits = mask.getMask() != 0 ? mask.getMask() : range.getMask();
        // Unlike extractRawValues, the bits are not shifted down. With mask C0, a stored C5 gives
        // C0, which the byte cast returns as -64.
        return (int) (byte) (block.getByte(range.getStart() + mask.getPosition()) & bits);
    }

    /**
     * True when the stored values of the function equal the given ones.
     */
    public boolean matchesCurrentValue(CodingFunction function, BitRange range, CodingParam param, ArrayList<ValueHolder> values) {
        ArrayList<ValueHolder> current = extractValues(function, range);
        // A missing block gives an empty current list, so in that case only an empty list of
        // values matches.
        if (current.size() != values.size()) {
            return false;
        }
        for (ValueHolder value : values) {
            // Each given value is looked up by its own position, so the order of the list does not
            // matter. Both sides are compared as held values, which are signed bytes on the stored
            // side.
            if (current.get(value.getPosition()).getValue() != value.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same blocks with the same data, apart from the blocks whose ids are ignored.
     */
    public boolean equalsExcept(CodingBlocks other, ArrayList<Integer> ignoredIds) {
        if (other == null) {
            return false;
        }
        // Checking both directions catches a block that only one side has. A block whose id is
        // ignored is skipped on either side.
        return covers(other, ignoredIds) && other.covers(this, ignoredIds);
    }

    private boolean covers(CodingBlocks other, ArrayList<Integer> ignoredIds) {
        for (CodingBlock block : blocks) {
            if (ignoredIds.contains(block.getId())) {
                continue;
            }
            CodingBlock match = other.findBlock(block.getId());
            // Compares the contents byte by byte; arrays of different lengths count as different.
            if (match == null || !Arrays.equals(block.getData(), match.getData())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodingBlocks)) {
            return false;
        }
        // Plain equality is equalsExcept with nothing ignored.
        return equalsExcept((CodingBlocks) obj, new ArrayList<Integer>());
    }

    @Override
    public int hashCode() {
        // Uses only the block count, so readouts that differ only in their bytes share a hash.
        return blocks.size();
    }

    /**
     * A deep copy: the copy's bytes can be edited without changing these.
     */
    @Override
    public CodingBlocks clone() {
        CodingBlocks copy = new CodingBlocks();
        for (CodingBlock block : blocks) {
            // Each array is cloned, so the copy's blocks own their bytes.
            copy.addBlock(new CodingBlock(block.getId(), block.getData().clone()));
        }
        return copy;
    }
}
