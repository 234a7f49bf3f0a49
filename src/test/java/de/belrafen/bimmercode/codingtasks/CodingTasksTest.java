/*
 * Runs the coding writers and the block reader against Harness.MapAdapter. It replies with the
 * text mapped to a request's "address:request hex" key and records each sent key in car.sent.
 * writeCoding turns every listener callback into a string in events, so one list shows step order,
 * progress and errors together. Each test fills car.answers, starts a writer or runner and checks
 * right after start returns without waiting, so with this adapter the work must finish within
 * start.
 */
package de.belrafen.bimmercode.codingtasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCodingDataWriter;
import de.belrafen.bimmercode.models.EcuCollection;

import static de.belrafen.bimmercode.core.error.AdapterErrorChecker.bytesToHex;
import static de.belrafen.bimmercode.core.error.AdapterErrorChecker.hexToBytes;

@RunWith(RobolectricTestRunner.class)
public class CodingTasksTest {
    /**
     * A new map for each test; a request with no entry gets no answer, which the gateway test's
     * clear-errors step runs into.
     */
    private final Harness.MapAdapter car = new Harness.MapAdapter();
    private final List<String> events = new ArrayList<>();

    private void writeCoding(CodingDataWriter writer) {
        writer.start(new CodingDataWriter.Listener() {
            public void onStepChanged(CodingDataWriter.Step step) { events.add(step.name()); }
            public void onProgress(int percentage, double remaining) { events.add(percentage + "%"); }
            public void onFinished() { events.add("finished"); }
            public void onError(Exception e) { events.add(e.getMessage()); }
        });
    }

    /**
     * Two blocks of two bytes each, so write progress comes as 50% and then 100%.
     */
    private ArrayList<CodingBlock> blocks() {
        return new ArrayList<>(Arrays.asList(
                new CodingBlock(0x3000, hexToBytes("0102")), new CodingBlock(0x3010, hexToBytes("0304"))));
    }

    @Test
    public void eSeriesWriterRunsItsStepsInOrder() {
        // write, reset and clear errors address the ECU; the finalizations the head unit (0x63)
        car.answers.put("72:2E30000102", "6E3000");
        // A block write is 0x2E, the block id and its data: block 0x3010 with 0304 gives
        // 2E30100304, and 6E is its positive response.
        car.answers.put("72:2E30100304", "6E3010");
        car.answers.put("63:31011001", "71011001");
        car.answers.put("63:31011002", "71011002");
        car.answers.put("72:1101", "5101");
        car.answers.put("72:14FFFFFF", "54");
        writeCoding(new EcuCodingDataWriter(new Ecu((byte) 0x72, "FRM"), blocks(), "WBA00000000000001"));
        // Both writes come first, then the two head-unit finalizations, then reset (11 01) and
        // clear errors (14 FFFFFF); the finalizations add no step event of their own.
        assertEquals(Arrays.asList("72:2E30000102", "72:2E30100304", "63:31011001", "63:31011002", "72:1101",
                "72:14FFFFFF"), car.sent);
        assertEquals(Arrays.asList("WRITE", "50%", "100%", "RESET", "CLEAR_ERRORS", "finished"), events);
    }

    @Test
    public void failingStepReportsItsErrorAndStops() {
        car.answers.put("72:2E30000102", "6E3000");
        // A 7F reply is a negative response: the second write fails, nothing more is sent, and the
        // error names the address, the request and the reply.
        car.answers.put("72:2E30100304", "7F2E22");
        writeCoding(new EcuCodingDataWriter(new Ecu((byte) 0x72, "FRM"), blocks(), "WBA00000000000001"));
        assertEquals(2, car.sent.size());
        assertEquals("WRITE", events.get(0));
        assertEquals(Arrays.asList("50%", "No positive response from 72 to 2E30100304: 7F2E22"), events.subList(1, events.size()));
    }

    @Test
    public void gatewayWriterRunsTheFgChain() {
        // The chain opens a session (10 03) and sends a security access seed request (27 01)
        // before any block is written.
        car.answers.put("12:1003", "5003");
        car.answers.put("12:2701", "67010000");
        car.answers.put("12:2E30000102", "6E3000");
        car.answers.put("12:2E30100304", "6E3010");
        car.answers.put("12:31010F02", "71010F02");
        // The CPS write is 2E37FE followed by the VIN's bytes in hex.
        car.answers.put("12:2E37FE" + bytesToHex("WBA00000000000001".getBytes()), "6E37FE");
        car.answers.put("12:1101", "5101");
        // The plain CodingDataWriter is used here, while the E series test above uses
        // EcuCodingDataWriter.
        writeCoding(new CodingDataWriter(new Ecu((byte) 0x12, "ZGW"), blocks(), "WBA00000000000001"));
        // clearing the error memory is not answered, and the write still finishes
        assertEquals(Arrays.asList("PREPARE", "AUTHENTICATE", "WRITE", "50%", "100%", "SIGNATURE_CHECK", "WRITE_CPS",
                "RESET", "CLEAR_ERRORS", "finished"), events);
    }

    @Test
    public void blockReadAssemblesTheCatalogsBlocks() throws Exception {
        // Encrypted with getKey and getIv, the pair used for descriptions; the temp file keeps it
        // outside the app's data path.
        File description = File.createTempFile("description", ".enc");
        Harness.writeEncrypted(description, "{\"dataGroups\":["
                + "{\"name\":\"LIGHTS\",\"address\":\"0x3000\",\"functions\":[]},"
                + "{\"name\":\"SIGNATURE\",\"address\":\"0x3FF0\",\"dataGroupClass\":\"SIGNATURE\",\"functions\":[]}]}",
                ExternalLib.getKey(), ExternalLib.getIv());
        EcuCollection catalog = new EcuCollection(new ArrayList<>(Arrays.asList(new CodingDescription(description))));
        // A read reply is 62, the block id and then the data; the runner keeps only the data after
        // those three bytes.
        car.answers.put("72:223000", "623000000102030405060708090A0B0C0D0E0F");
        car.answers.put("72:223FF0", "623FF0AABB");
        final CodingBlocks[] read = new CodingBlocks[1];

        new CodingTaskRunner(new Ecu((byte) 0x72, "FRM"), catalog).start(new CodingTaskRunner.Callback() {
            public void onComplete(CodingBlocks codingBlocks) { read[0] = codingBlocks; }
            public void onFailure(Exception e) { events.add(e.getMessage()); }
            // events gets each call's first argument followed by %.
            public void onProgress(int block, double percentage) { events.add(block + "%"); }
        });

        assertEquals(Arrays.asList("50%", "100%"), events);
        assertEquals(2, read[0].getBlocks().size());
        assertEquals("000102030405060708090A0B0C0D0E0F", bytesToHex(read[0].findBlock(0x3000).getData()));
        // The SIGNATURE group is read like the other block, so its data is returned too.
        assertArrayEquals(hexToBytes("AABB"), read[0].findBlock(0x3FF0).getData());
    }
}
