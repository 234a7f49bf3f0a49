package de.belrafen.bimmercode.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Car;
import standin.ElmEmulator;

/**
 * The F/G connection chain (ConnectCarActivity's order) over the demo car and a G car on the car
 * stand-in, up to the scanned ECU list.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleCodingTaskTest {
    private final Context context = App.getInstance().getContext();
    private final Steps steps = new Steps();

    @Before
    public void unpackData() throws Exception {
        new ZipExtractTask(steps).execute().get();
    }

    @Test
    public void demoCarChainEndsOnTheScannedEcus() throws Exception {
        App.getInstance().setDemoMode(true);
        App.getInstance().setAdapterType("sim");
        AdapterConnection adapter = App.getInstance().getAdapter();

        adapter.connect(null, new CanInitSequence(), steps);
        steps.await(1);
        new SeriesDetector(adapter).detect(steps);
        assertEquals(Arrays.asList("connected", "series 2"), steps.await(2));

        VehicleCodingTask task = new VehicleCodingTask(adapter);
        assertChain(task);

        // The KOMBI's CAFD has no description: listed, but not codable
        assertEquals(Arrays.asList(
                "IHKA: 000017BE-030-012-005 - codable",
                "FEM: 000017BC-005-012-034 - codable",
                "HU: 00003E52-003-007-012, 000051DD-010-020-030 - codable",
                "KOMBI: 00001B2F-001-002-003 - not codable",
                "REM: 00005FA9-002-003-010 - codable"), names(task.getItems()));

        // The head unit's blocks from both of its CAFDs
        Ecu headUnit = task.getItems().get(2);
        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        for (String file : headUnit.getCafdFiles()) {
            descriptions.add(new CodingDescription(new File(file)));
        }
        task.runCodingTask(headUnit, new EcuCollection(descriptions), steps.next());
        assertEquals(Collections.singletonList("3000 00, 3060 0190E0900110C4FE01FE501600783CFE"), steps.await(1));
    }

    @Test
    public void gCarGoesThroughInitializationStepOverBluetooth() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new ElmEmulator(Car.fromResource("/cars/g_car.json")).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        App.getInstance().setAdapterType("obdlink_bluetooth");
        AdapterConnection adapter = App.getInstance().getAdapter();
        adapter.connect(null, new CanInitSequence(), steps);
        assertEquals(Collections.singletonList("connected"), steps.await(1));
        new SeriesDetector(adapter).detect(steps.next());
        assertEquals(Collections.singletonList("series 3"), steps.await(1));

        SeriesModel.saveSeries(25, context);
        InitializationStep task = new InitializationStep(adapter);
        assertChain(task);
        // The G car's REM (0x72) answers too, but no group of series 25 has its address
        assertEquals(Arrays.asList(
                "IHKA: 000017BE-030-012-005 - codable",
                "FEM: 000017BC-005-012-034 - codable",
                "HU: 00003E52-003-007-012, 000051DD-010-020-030 - codable",
                "KOMBI: 00001B2F-001-002-003 - not codable"), names(task.getItems()));
    }

    @Test
    public void backupIsSavedLoadedAndDeletedPerVinAndEcu() {
        VehicleCodingTask task = new VehicleCodingTask(null);
        task.vin = "F30DEMO0000000001";
        Ecu ecu = new Ecu((byte) 0x40, "0F19C0");
        CodingBlocks blocks = new CodingBlocks();
        blocks.addBlock(new CodingBlock(0x3000, new byte[]{0x01, (byte) 0x80}));

        assertTrue(task.needsCoding(context, ecu, blocks));
        assertEquals(blocks, task.readCodingData(context, ecu));
        assertNull(task.readCodingData(context, new Ecu((byte) 0x6D, "0F19C0")));

        task.reset(context, ecu);
        assertNull(task.readCodingData(context, ecu));
    }

    private void assertChain(VehicleCodingTask task) {
        task.complete(steps.next());
        steps.await(1);
        task.checkProgrammingReady(steps);
        steps.await(2);
        task.readVin(steps);
        steps.await(3);
        task.readSessionInfo(steps);
        steps.await(4);
        task.readVehicleInfo(steps);
        steps.await(5);
        task.scanEcus(context, EcuGroup.getGroupsForModule(SeriesModel.getSavedSeries(context)), steps);
        assertEquals(Arrays.asList("done", "ready", "F30DEMO0000000001", "3F11 205", "F020-19-3-550", "done"), steps.await(6));
    }

    private static List<String> names(ArrayList<Ecu> items) {
        List<String> names = new ArrayList<>();
        for (Ecu ecu : items) {
            names.add(ecu.toString());
        }
        return names;
    }

    /**
     * Records each callback's outcome; the calls above run one after another as the adapter
     * answers in order.
     */
    private static class Steps implements AdapterConnection.ConnectionCallback, SeriesDetector.SeriesCallback, ZipExtractTask.ZipExtractListener,
            VehicleInterface.CompletionCallback, VehicleInterface.ReadyCallback, VehicleInterface.VinCallback, VehicleInterface.SessionCallback,
            VehicleInterface.VehicleInfoCallback, VehicleInterface.ScanCallback, VehicleInterface.CodingTaskCallback {
        private final List<String> log = Collections.synchronizedList(new ArrayList<>());

        Steps next() {
            log.clear();
            return this;
        }

        List<String> await(int count) {
            for (int i = 0; i < 500 && log.size() < count; i++) {
                ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return new ArrayList<>(log);
        }

        public void onAdapterChecked() { log.add("connected"); }
        public void onSeriesDetected(int seriesCode) { log.add("series " + seriesCode); }
        public void onDone() { log.add("done"); }
        public void onReady() { log.add("ready"); }
        public void onVin(String vin) { log.add(vin); }
        public void onSession(EcuHeader header) { log.add(header.getId1() + " " + header.getPrimaryIds().get(0)); }
        public void onVehicleInfo(EcuIdentSet identSet) { log.add(identSet.getThird().toString()); }
        public void onEcu(Integer number) {}
        public void onBlockProgress(Boolean single, Integer block, double percentage) {}
        public void onStepProgress(Boolean indefinite, Integer stepId, Boolean showPercentage, double percentage) {}

        public void onComplete(CodingBlocks blocks) {
            List<String> read = new ArrayList<>();
            for (CodingBlock block : blocks.getBlocks()) {
                read.add(String.format("%04X %s", block.getId(), AdapterErrorChecker.bytesToHex(block.getData())));
            }
            log.add(String.join(", ", read));
        }
        public void onSuccess() {}

        public void onFailure() { log.add("failure"); }
        public void onFailure(Exception e) { log.add("failure " + e); }
        public void onError(Exception e) { log.add("error " + e); }
        public void onConnectionFailed(Exception e) { log.add("failure " + e); }
        public void onConnectionTerminated() { log.add("terminated"); }
        public void showProgress() {}
        public void showDeviceChooser(ArrayList<BluetoothDevice> devices) { log.add("chooser"); }
        public void onConnectionError(Exception e) { log.add("error " + e); }
    }
}
