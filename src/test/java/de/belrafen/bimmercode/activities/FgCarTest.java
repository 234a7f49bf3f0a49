package de.belrafen.bimmercode.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.InitializationStep;
import de.belrafen.bimmercode.models.VehicleCodingTask;
import de.belrafen.bimmercode.models.VehicleInterface;
import standin.Car;
import standin.ElmEmulator;

/**
 * The F and G cars from the start screen through the model list to the ECU list: the demo car
 * (VehicleCodingTask) and a G car on the car stand-in over Bluetooth (InitializationStep).
 */
@RunWith(RobolectricTestRunner.class)
public class FgCarTest {

    @Test
    public void demoReachesTheFCarsEcuListAndReadsItsBlocks() throws Exception {
        List<Ecu> ecus = ecuList(R.id.demo_button, "Demo (simulated car)", 2, Arrays.asList(
                "Climate control", "Front electronic module", "Head unit", "Instrument cluster", "Rear electronic module"));

        // The instrument cluster's CAFD has no description: listed, but not codable
        assertEquals(Arrays.asList(true, true, true, false, true), Arrays.asList(ecus.get(0).isCodable(), ecus.get(1).isCodable(),
                ecus.get(2).isCodable(), ecus.get(3).isCodable(), ecus.get(4).isCodable()));

        // The head unit's blocks, from both of its CAFDs
        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        for (String file : ecus.get(2).getCafdFiles()) {
            descriptions.add(new CodingDescription(new File(file)));
        }
        List<String> read = new ArrayList<>();
        App.getInstance().getVehicleInterface().runCodingTask(ecus.get(2), new EcuCollection(descriptions), new VehicleInterface.CodingTaskCallback() {
            public void onBlockProgress(Boolean single, Integer block, double percentage) {}
            public void onStepProgress(Boolean indefinite, Integer stepId, Boolean showPercentage, double percentage) {}
            public void onFailure(Exception exception) { read.add(exception.toString()); }

            public void onComplete(CodingBlocks blocks) {
                for (CodingBlock block : blocks.getBlocks()) {
                    read.add(String.format("%04X %s", block.getId(), AdapterErrorChecker.bytesToHex(block.getData())));
                }
            }
        });
        await(() -> read.isEmpty() ? null : true);
        assertEquals(Arrays.asList("3000 00", "3060 0190E0900110C4FE01FE501600783CFE"), read);
    }

    @Test
    public void gCarOverBluetoothGoesThroughInitializationStepToItsEcuList() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new ElmEmulator(Car.fromResource("/cars/g_car.json")).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        // The G car's REM (0x72) answers too, but no group of the G 3 Series has its address
        ecuList(R.id.connect_button, "Bluetooth", 3, Arrays.asList("Climate control", "Front electronic module", "Head unit", "Instrument cluster"));
        assertTrue(App.getInstance().getVehicleInterface() instanceof InitializationStep);
    }

    @Test
    public void backupIsSavedLoadedAndDeletedPerVinAndEcu() {
        Context context = App.getInstance();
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

    /**
     * Start screen, adapter screen, model list ("3 Series"), ECU list: checks the series and the
     * ECUs' names on the way and returns the scanned ECUs.
     */
    private static List<Ecu> ecuList(int startButton, String adapter, int series, List<String> names) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(startButton).performClick();
        ConnectAdapterActivity adapterScreen = Robolectric.buildActivity(ConnectAdapterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> new File(FileUtils.getDataPath(), "coding-ecu-infos.enc").exists() ? true : null);

        choose(adapterScreen, R.id.obd_adapter_selection_list_view, adapter);
        adapterScreen.findViewById(R.id.continue_button).performClick();
        Intent next = await(() -> shadowOf(adapterScreen).getNextStartedActivity());
        assertEquals(series, next.getIntExtra("de.belrafen.bimmercode.series", 0));

        ConnectCarActivity carScreen = Robolectric.buildActivity(ConnectCarActivity.class, next).setup().get();
        choose(carScreen, R.id.vehicle_selection_list_view, "3 Series");
        carScreen.findViewById(R.id.continue_button).performClick();
        next = await(() -> shadowOf(carScreen).getNextStartedActivity());

        EcusActivity ecus = Robolectric.buildActivity(EcusActivity.class, next).setup().get();
        ListView list = ecus.findViewById(R.id.ecu_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(title(list, i));
        }
        assertEquals(names, shown);
        return App.getInstance().getVehicleInterface().getItems();
    }

    private static void choose(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title(list, i).equals(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title_text_view)).getText().toString();
    }

    /**
     * Runs the main looper until the value is there: the adapters and the data unpacking work on
     * other threads.
     */
    private static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        for (T result = value.get(); System.currentTimeMillis() < end; result = value.get()) {
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
