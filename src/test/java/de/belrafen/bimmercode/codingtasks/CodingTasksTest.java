package de.belrafen.bimmercode.codingtasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.frame.Frame;
import android.bluetooth.BluetoothDevice;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCodingDataWriter;
import de.belrafen.bimmercode.models.EcuCollection;

import static de.belrafen.bimmercode.core.error.AdapterErrorChecker.bytesToHex;
import static de.belrafen.bimmercode.core.error.AdapterErrorChecker.hexToBytes;

@RunWith(RobolectricTestRunner.class)
public class CodingTasksTest {
    /** Test helper: answers "TT:REQUEST" (target and request in hex) from a map, logs what it gets. */
    static class MapAdapter extends AdapterConnection {
        final Map<String, String> answers = new HashMap<>();
        final List<String> sent = new ArrayList<>();

        MapAdapter() {
            super(null);
        }

        @Override
        public void sendMessage(OutgoingMessage message, ResponseListener listener) {
            String key = String.format("%02X:%s", message.getAddress(), message);
            sent.add(key);
            if (!answers.containsKey(key)) {
                listener.onFailure(new Exception("no answer to " + key));
                return;
            }
            StringBuilder lines = new StringBuilder();
            for (Frame frame : new OutgoingMessage((byte) 0, hexToBytes(answers.get(key))).getFrames()) {
                lines.append("7E8  ").append(frame).append('\n');
            }
            try {
                listener.onResponse(ResponseMessage.parse(lines.toString()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        }

        @Override
        public void transmit(String command, CommandCallback callback) {
        }
    }

    private final MapAdapter car = new MapAdapter();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field adapter = App.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(App.getInstance(), car);
    }

    private void writeCoding(CodingDataWriter writer) {
        writer.start(new CodingDataWriter.Listener() {
            public void onStepChanged(CodingDataWriter.Step step) { events.add(step.name()); }
            public void onProgress(int percentage, double remaining) { events.add(percentage + "%"); }
            public void onFinished() { events.add("finished"); }
            public void onError(Exception e) { events.add(e.getMessage()); }
        });
    }

    private ArrayList<CodingBlock> blocks() {
        return new ArrayList<>(Arrays.asList(
                new CodingBlock(0x3000, hexToBytes("0102")), new CodingBlock(0x3010, hexToBytes("0304"))));
    }

    @Test
    public void eSeriesWriterRunsItsStepsInOrder() {
        // every step of the E chain addresses the head unit (CccFinalizeTask.getTarget())
        car.answers.put("63:2E30000102", "6E3000");
        car.answers.put("63:2E30100304", "6E3010");
        car.answers.put("63:31011001", "71011001");
        car.answers.put("63:31011002", "71011002");
        car.answers.put("63:1101", "5101");
        car.answers.put("63:14FFFFFF", "54");
        writeCoding(new EcuCodingDataWriter(new Ecu((byte) 0x72, "FRM"), blocks(), "WBA00000000000001"));
        assertEquals(Arrays.asList("63:2E30000102", "63:2E30100304", "63:31011001", "63:31011002", "63:1101",
                "63:14FFFFFF"), car.sent);
        assertEquals(Arrays.asList("WRITE", "50%", "100%", "RESET", "CLEAR_ERRORS", "finished"), events);
    }

    @Test
    public void failingStepReportsItsErrorAndStops() {
        car.answers.put("63:2E30000102", "6E3000");
        car.answers.put("63:2E30100304", "7F2E22");
        writeCoding(new EcuCodingDataWriter(new Ecu((byte) 0x72, "FRM"), blocks(), "WBA00000000000001"));
        assertEquals(2, car.sent.size());
        assertEquals("WRITE", events.get(0));
        assertEquals(Arrays.asList("50%", "No positive response from 63 to 2E30100304: 7F2E22"), events.subList(1, events.size()));
    }

    @Test
    public void gatewayWriterRunsTheFgChain() {
        car.answers.put("12:1003", "5003");
        car.answers.put("12:2701", "67010000");
        car.answers.put("12:2E30000102", "6E3000");
        car.answers.put("12:2E30100304", "6E3010");
        car.answers.put("12:31010F02", "71010F02");
        car.answers.put("12:2E37FE" + bytesToHex("WBA00000000000001".getBytes()), "6E37FE");
        car.answers.put("12:1101", "5101");
        writeCoding(new CodingDataWriter(new Ecu((byte) 0x12, "ZGW"), blocks(), "WBA00000000000001"));
        // clearing the error memory is not answered, and the write still finishes
        assertEquals(Arrays.asList("PREPARE", "AUTHENTICATE", "WRITE", "50%", "100%", "SIGNATURE_CHECK", "WRITE_CPS",
                "RESET", "CLEAR_ERRORS", "finished"), events);
    }

    @Test
    public void blockReadAssemblesTheCatalogsBlocks() throws Exception {
        File description = File.createTempFile("description", ".enc");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(ExternalLib.getKey()), "AES"),
                new IvParameterSpec(hexToBytes(ExternalLib.getIv())));
        try (FileOutputStream out = new FileOutputStream(description)) {
            out.write(cipher.doFinal(("{\"dataGroups\":["
                    + "{\"name\":\"LIGHTS\",\"address\":\"0x3000\",\"functions\":[]},"
                    + "{\"name\":\"SIGNATURE\",\"address\":\"0x3FF0\",\"dataGroupClass\":\"SIGNATURE\",\"functions\":[]}]}").getBytes()));
        }
        EcuCollection catalog = new EcuCollection(new ArrayList<>(Arrays.asList(new CodingDescription(description))));
        car.answers.put("72:223000", "623000000102030405060708090A0B0C0D0E0F");
        car.answers.put("72:223FF0", "623FF0AABB");
        final CodingBlocks[] read = new CodingBlocks[1];

        new CodingTaskRunner(new Ecu((byte) 0x72, "FRM"), catalog).start(new CodingTaskRunner.Callback() {
            public void onComplete(CodingBlocks codingBlocks) { read[0] = codingBlocks; }
            public void onFailure(Exception e) { events.add(e.getMessage()); }
            public void onProgress(int block, double percentage) { events.add(block + "%"); }
        });

        assertEquals(Arrays.asList("50%", "100%"), events);
        assertEquals(2, read[0].getBlocks().size());
        assertEquals("000102030405060708090A0B0C0D0E0F", bytesToHex(read[0].findBlock(0x3000).getData()));
        assertArrayEquals(hexToBytes("AABB"), read[0].findBlock(0x3FF0).getData());
    }
}
