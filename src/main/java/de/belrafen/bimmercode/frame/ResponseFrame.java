/*
 * Parses one hex text line from the adapter into a frame type, declared length and data bytes. The
 * first five characters are skipped, and the next two form the first byte, whose upper nibble
 * picks the type. Parse errors come out as ResponseFrameException.
 */
package de.belrafen.bimmercode.frame;

import de.belrafen.bimmercode.elm327.can.exceptions.ResponseFrameException;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

public class ResponseFrame {

    private FrameType frameType;
    private byte firstByte;
    private int length;
    private byte[] data;

    public ResponseFrame(String str) throws ResponseFrameException {
        if (str.length() < 7) {
            throw new ResponseFrameException("Invalid response string length.");
        }

        try {
            firstByte = (byte) (Integer.parseInt(str.substring(5, 7), 16) & 0xFF);
            // the upper nibble of the first byte gives the frame type
            byte type = (byte) ((firstByte & 0xF0) >> 4);

            if (type == 0x00) {
                frameType = FrameType.SINGLE;
                length = firstByte & 0x0F;
                data = AdapterErrorChecker.hexToBytes(str.substring(7));
            }
            else if (type == 0x01) {
                // A first frame needs four hex digits for its 12-bit length; e.g. "1014" gives
                // length 20, and the data starts after those digits.
                if (str.length() < 9) {
                    throw new ResponseFrameException("Invalid response string length.");
                }

                frameType = FrameType.FIRST;
                length = Short.parseShort(str.substring(5, 9), 16) & 0x0FFF;
                data = AdapterErrorChecker.hexToBytes(str.substring(9));
            }
            else if (type == 0x02) {
                // Consecutive frames carry no length, so length stays 0. Any upper nibble other
                // than 0, 1 or 2 leaves frameType and data null.
                frameType = FrameType.CONSECUTIVE;
                data = AdapterErrorChecker.hexToBytes(str.substring(7));
            }
        } catch (NumberFormatException e) {
            throw new ResponseFrameException("Number format exception");
        } catch (IllegalArgumentException e) {
            throw new ResponseFrameException("Illegal argument exception");
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public byte getFirstByte() {
        return firstByte;
    }

    public FrameType getFrameType() {
        return frameType;
    }
}
