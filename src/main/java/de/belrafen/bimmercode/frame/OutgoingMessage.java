/*
 * Splits a payload for one target address into frames of at most 7 bytes when the object is built.
 * A payload under 7 bytes becomes one length-prefixed frame. A longer one becomes a first frame
 * with a 12-bit length and five payload bytes, followed by sequenced frames of up to six bytes
 * each, padded with 0xFF. The noReply flag is only a marker for callers and plays no part in
 * framing; the frames hold copies, so later edits to the payload array do not reach them.
 */
package de.belrafen.bimmercode.frame;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class OutgoingMessage {

    private byte address;
    private byte[] payload;
    private ArrayList<Frame> frames;
    private boolean noReply = false;

    public OutgoingMessage(byte address, byte[] payload) {
        this.address = address;
        this.payload = payload;
        buildFrames();
    }

    public OutgoingMessage(byte address, byte[] payload, boolean noReply) {
        this(address, payload);
        this.noReply = noReply;
    }

    private void buildFrames() {
        frames = new ArrayList<>();

        // A payload of 0 to 6 bytes becomes one unpadded frame of a length byte plus the payload,
        // e.g. {22 F1 90} becomes 03 22 F1 90. The frame is tagged FIRST, so isMultiFrame tells it
        // apart only by the frame count.
        if (payload.length < 7) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(payload.length + 1);
            byteBuffer.put((byte) payload.length);
            byteBuffer.put(payload, 0, payload.length);

            Frame frame = new Frame(FrameKind.FIRST, byteBuffer.array());
            frames.add(frame);
        }
        else {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            // Adding 0x1000 puts 1 in the upper nibble and the length in the lower 12 bits, which
            // holds lengths up to 0xFFF. A 20-byte payload gives 0x1014, written as 10 14.
            short header = (short) (payload.length + 0x1000);
            byteBuffer.write(header >> 8);
            byteBuffer.write(header & 0xFF);
            byteBuffer.write(payload, 0, 5);

            Frame frame = new Frame(FrameKind.FIRST, byteBuffer.toByteArray());
            frames.add(frame);

            byte[] chunk = Arrays.copyOfRange(payload, 5, payload.length);
            int chunkCount = (int) Math.ceil((float) chunk.length / 6.0f);

            // sequence bytes start at 0x21 and wrap from 0x2F to 0x20
            int sequence = 0x21;

            for (int i = 0; i < chunkCount; i++) {
                if (sequence > 0x2F) {
                    sequence = 0x20;
                }

                // Bytes for this chunk. For a 20-byte payload, the 15 leftover bytes give
                // chunkCount 3 with lengths 6, 6 and 3; the last frame is padded with three 0xFF.
                int length = Math.min(6, payload.length - (i * 6 + 5));

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write((byte) sequence);
                byteArrayOutputStream.write(payload, i * 6 + 5, length);

                while (byteArrayOutputStream.size() < 7) {
                    byteArrayOutputStream.write(0xFF);
                }

                frame = new Frame(FrameKind.CONSECUTIVE, byteArrayOutputStream.toByteArray());
                frames.add(frame);

                sequence++;
            }
        }
    }

    public byte getAddress() {
        return address;
    }

    public byte[] getPayload() {
        return payload;
    }

    public ArrayList<Frame> getFrames() {
        return frames;
    }

    public boolean isNoReply() {
        return noReply;
    }

    public boolean isBroadcast() {
        return getAddress() == (byte) 0xDF;
    }

    public boolean isMultiFrame() {
        return frames.size() > 1 && frames.get(0).type == FrameKind.FIRST;
    }

    /**
     * The parameter is boxed, so passing null throws NullPointerException on unboxing.
     */
    public void setNoReply(Boolean noReply) {
        this.noReply = noReply;
    }

    @Override
    public String toString() {
        return AdapterErrorChecker.bytesToHex(payload);
    }
}
