/*
 * Parses a packed binary ECU header in which text is stored as 6-bit characters, read most
 * significant bit first. The constructor takes the version from the first byte and five
 * four-character ids from fixed bit offsets. It then reads up to three id lists. Each list is
 * introduced by a 4-bit marker and ended by an entry whose first two bits are zero. decodeString
 * and readBitString return null when a read runs past the array, which also ends a list.
 * getSeriesIndices maps known primary ids to the numbers 1 to 6.
 */
package de.belrafen.bimmercode.models;

import java.util.ArrayList;

public class EcuHeader {
    private String id1;
    private String id2;
    private String id3;
    private String id4;
    private String id5;
    private int version;
    private ArrayList<String> primaryIds;
    private ArrayList<String> secondaryIds;
    private ArrayList<String> tertiaryIds;

    public EcuHeader(byte[] content) {
        primaryIds = new ArrayList<>();
        secondaryIds = new ArrayList<>();
        tertiaryIds = new ArrayList<>();

        // The first byte is read as a signed value, so 0x80 gives -128.
        version = content[0];

        // Each id is four 6-bit characters, or 24 bits, so the five ids fill bits 8 through 127
        // back to back.
        id1 = decodeString(content, 8, 4, false);
        id2 = decodeString(content, 32, 4, false);
        id3 = decodeString(content, 56, 4, false);
        id4 = decodeString(content, 80, 4, false);
        id5 = decodeString(content, 104, 4, false);

        int pos = 128;
        String id = readBitString(content, pos, 4, false);
        String decid;

        if ("1000".equals(id)) {
            pos = 132;
            // Primary entries are three 6-bit characters, so each step advances 18 bits.
            while ((decid = decodeString(content, pos, 3, true)) != null) {
                primaryIds.add(decid);
                pos += 18;
            }

            // Steps past the two zero bits that ended the list, so pos points at the next 4-bit
            // marker.
            pos += 2;
        }

        id = readBitString(content, pos, 4, false);

        // If a marker does not match, pos stays put and the same four bits are tested against the
        // next marker.
        if ("0100".equals(id)) {
            pos = pos + 4;
            while ((decid = decodeString(content, pos, 4, true)) != null) {
                secondaryIds.add(decid);
                pos += 24;
            }

            pos += 2;
        }

        id = readBitString(content, pos, 4, false);

        if ("1100".equals(id)) {
            pos = pos + 4;

            while ((decid = decodeString(content, pos, 4, true)) != null) {
                secondaryIds.add(decid);
                pos += 24;
            }
        }
    }

    // Reads byteLen characters packed as 6-bit groups, starting at bit position startPos
    private String decodeString(byte[] content, int startPos, int byteLen, Boolean hasEmptyFlagBit) {
        int value = 0;
        int len = byteLen * 6;
        final StringBuilder b = new StringBuilder();

        for (int i = 0; i < len; i++) {
            // value is never reset. appendChar keeps only the low six bits, so older bits shifted
            // further up drop out. A character is appended once each 6-bit group is complete, and
            // the last one after the loop.
            if (i > 0 && i % 6 == 0) {
                appendChar(b, value);
            }

            int pos = startPos + i;
            int target = pos / 8;

            if (target >= content.length) {
                return null;
            }

            value = value << 1 | ((((1 << (7 - (pos % 8))) & content[target]) > 0) ? 1 : 0);

            // When the flag is set, two leading zero bits on the first character mark the end of a
            // list.
            if (hasEmptyFlagBit && i==1 && value == 0) {
                return null;
            }
        }

        appendChar(b, value);

        return b.toString();
    }

    // The upper two bits of the 6-bit value select the character range, the lower four the offset in it
    void appendChar(StringBuilder b, int value) {
        int mod = 0;
        // For example, 0x13 has upper bits 01 and offset 3, giving 48 + 3 = '3'. 0x25 gives 64 + 5
        // = 'E'.
        switch ((value & 0x30) >> 4) {
            case 3:
                mod = 80;
                break;
            case 2:
                mod = 64;
                break;
            case 1:
                mod = 48;
                break;
        }

        b.append((char) (mod + (value & 0x0F)));
    }

    // Returns len bits starting at bit position startPos as a string of '0' and '1'
    String readBitString(byte[] content, int startPos, int len, Boolean hasEmptyFlags) {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < len; i++) {
            int pos = startPos + i;
            int target = pos / 8;

            if (target >= content.length) {
                return null;
            }

            byte val = content[target];
            if ((val & (1 << (7 - (pos % 8)))) != 0) {
                b.append("1");
            } else {
                b.append("0");
            }

            if (hasEmptyFlags && i == 1) {
                return null;
            }
        }

        return b.toString();
    }

    public String getId4() {
        return id4;
    }

    public ArrayList<Integer> getSeriesIndices() {
        ArrayList<Integer> indices = new ArrayList<>();

        // Each matching id adds one index, so repeated ids give repeated indices. Unknown ids are
        // ignored.
        for (String name : getPrimaryIds()) {
            if (name.toLowerCase().equals("697".toLowerCase())) {
                indices.add(1);
            }
            if (name.toLowerCase().equals("698".toLowerCase())) {
                indices.add(2);
            }
            if (name.toLowerCase().equals("699".toLowerCase())) {
                indices.add(3);
            }
            if (name.toLowerCase().equals("700".toLowerCase())) {
                indices.add(4);
            }
            if (name.toLowerCase().equals("701".toLowerCase())) {
                indices.add(5);
            }
            if (name.toLowerCase().equals("702".toLowerCase())) {
                indices.add(6);
            }
        }

        return indices;
    }

    public ArrayList<String> getPrimaryIds() {
        return primaryIds;
    }

    public String getId2() {
        return id2;
    }

    public String getId1() {
        return id1;
    }

    public String getId3() {
        return id3;
    }

    public String getId5() {
        return id5;
    }
}
