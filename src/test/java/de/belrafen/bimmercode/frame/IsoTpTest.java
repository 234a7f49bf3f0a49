/*
 * Splits a 20-byte and a 3-byte payload into ISO-TP frames with OutgoingMessage, then feeds the
 * frames back to ResponseMessage.parse as reply text and checks that the same bytes come out.
 */
package de.belrafen.bimmercode.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

public class IsoTpTest {
    @Test
    public void framesAreBuiltAndReassembled() throws Exception {
        byte[] vin = "WBA00000000000001".getBytes("US-ASCII");
        byte[] payload = new byte[20];
        payload[0] = 0x62;
        payload[1] = (byte) 0xF1;
        payload[2] = (byte) 0x90;
        System.arraycopy(vin, 0, payload, 3, 17);

        OutgoingMessage message = new OutgoingMessage((byte) 0x40, payload);
        // 20 bytes need 4 frames: the first frame 1014 (length 0x14) carries 5 bytes and each
        // consecutive frame 6, so 5+6+6 leaves 3 for frame 23, padded with FFFFFF.
        assertEquals(4, message.getFrames().size());
        assertEquals("1014", message.getFrames().get(0).toString().substring(0, 4));
        assertEquals("23", message.getFrames().get(3).toString().substring(0, 2));
        assertEquals("FFFFFF", message.getFrames().get(3).toString().substring(8));

        StringBuilder reply = new StringBuilder();
        for (Frame frame : message.getFrames()) {
            // Each frame becomes one line prefixed with 6F1F1 and ended by a carriage return, so
            // parse has to strip the prefix, join the frames in order and drop the padding.
            reply.append("6F1F1").append(frame).append("\r");
        }
        ResponseMessage response = ResponseMessage.parse(reply.toString());
        assertArrayEquals(payload, response.getData());
        assertEquals(0x62, response.getServiceId());

        byte[] request = {0x22, (byte) 0xF1, (byte) 0x90};
        Frame single = new OutgoingMessage((byte) 0x40, request).getFrames().get(0);
        // A single frame is the length 03 followed by the data, with no padding in its text.
        assertEquals("0322F190", single.toString());
        assertArrayEquals(request, ResponseMessage.parse("6F1F1" + single).getData());
    }
}
