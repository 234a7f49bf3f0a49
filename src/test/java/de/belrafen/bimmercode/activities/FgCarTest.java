/*
 * Walks the app from its start screen to the ECU list through Harness, once on the demo connection
 * and once on a Bluetooth device answering as the car in g_car.json. It checks the list titles,
 * which ECUs are codable, a block read and the backup files. App.getInstance() holds the state:
 * after ecus(...) opens the list, getVehicleInterface() returns the interface that list came from.
 * Coding task results arrive in callbacks, and Harness.await holds the test until one has been
 * recorded.
 */
package de.belrafen.bimmercode.activities;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.EcuHeader;
import de.belrafen.bimmercode.models.EcuSelection;
import de.belrafen.bimmercode.models.InitializationStep;
import de.belrafen.bimmercode.models.VehicleCodingTask;
import de.belrafen.bimmercode.models.VehicleInterface;
import standin.Car;

/**
 * The F and G cars from the start screen through the model list to the ECU list: the demo car
 * (VehicleCodingTask) and a G car on the car stand-in over Bluetooth (InitializationStep).
 */
@RunWith(RobolectricTestRunner.class)
public class FgCarTest {

    @Test
    public void demoReachesTheFCarsEcuListAndReadsItsBlocks() throws Exception {
        // Titles are compared in order, which also fixes the indexes used below: 2 is the head
        // unit and 3 the instrument cluster.
        assertEquals(Arrays.asList("Climate control", "Front electronic module", "Head unit", "Instrument cluster", "Rear electronic module"),
                rows(ecus(DEMO, 2, "3 Series").findViewById(R.id.ecu_list_view), R.id.title_text_view));
        List<Ecu> ecus = App.getInstance().getVehicleInterface().getItems();

        // The instrument cluster's CAFD has no description: listed, but not codable
        assertEquals(Arrays.asList(true, true, true, false, true), Arrays.asList(ecus.get(0).isCodable(), ecus.get(1).isCodable(),
                ecus.get(2).isCodable(), ecus.get(3).isCodable(), ecus.get(4).isCodable()));

        // The head unit's blocks, from both of its CAFDs
        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        // Each CAFD file path of the head unit becomes one CodingDescription, and the collection
        // of both is the catalog the task reads the blocks by.
        for (String file : ecus.get(2).getCafdFiles()) {
            descriptions.add(new CodingDescription(new File(file)));
        }
        List<String> read = new ArrayList<>();
        App.getInstance().getVehicleInterface().runCodingTask(ecus.get(2), new EcuCollection(descriptions), new VehicleInterface.CodingTaskCallback() {
            public void onBlockProgress(Boolean single, Integer block, double percentage) {}
            public void onStepProgress(Boolean indefinite, Integer stepId, Boolean showPercentage, double percentage) {}
            // A failure is stored as its text in the same list, so it also ends the wait and shows
            // up in the final comparison.
            public void onFailure(Exception exception) { read.add(exception.toString()); }

            public void onComplete(CodingBlocks blocks) {
                for (CodingBlock block : blocks.getBlocks()) {
                    // Each block becomes four upper-case hex digits of its id, a space and its
                    // data in hex: block 0x3000 holding the single byte 00 gives "3000 00".
                    read.add(String.format("%04X %s", block.getId(), AdapterErrorChecker.bytesToHex(block.getData())));
                }
            }
        });
        // Ends once onComplete or onFailure has added an entry.
        Harness.await(() -> !read.isEmpty());
        assertEquals(Arrays.asList("3000 00", "3060 0190E0900110C4FE01FE501600783CFE"), read);

        // a vehicle order header of only the version and the five fixed ids has no id lists, and an
        // ECU's CAFDs compare with a selection that holds none
        assertTrue(new EcuHeader(new byte[16]).getPrimaryIds().isEmpty());
        assertTrue(new EcuSelection().equals(new EcuSelection()));
        assertFalse(new EcuSelection().equals(ecus.get(2).getCafds()));
    }

    @Test
    public void gCarOverBluetoothGoesThroughInitializationStepToItsEcuList() throws Exception {
        // Must come before the Bluetooth path is chosen, so that the connection finds this device.
        Harness.bluetooth(Car.fromResource("/cars/g_car.json"));
        // The G car's REM (0x72) answers too, but no group of the G 3 Series has its address
        assertEquals(Arrays.asList("Climate control", "Front electronic module", "Head unit", "Instrument cluster"),
                rows(ecus("Bluetooth", 3, "3 Series").findViewById(R.id.ecu_list_view), R.id.title_text_view));
        // Besides building the list, the Bluetooth path must leave an InitializationStep as the
        // app's vehicle interface.
        assertTrue(App.getInstance().getVehicleInterface() instanceof InitializationStep);
    }

    @Test
    public void backupIsSavedLoadedAndDeletedPerVinAndEcu() {
        Context context = App.getInstance();
        // Built with null and given the VIN directly, so saving and loading run without any
        // connection.
        VehicleCodingTask task = new VehicleCodingTask(null);
        task.vin = "F30DEMO0000000001";
        Ecu ecu = new Ecu((byte) 0x40, "0F19C0");
        CodingBlocks blocks = new CodingBlocks();
        blocks.addBlock(new CodingBlock(0x3000, new byte[]{0x01, (byte) 0x80}));

        // A backup loaded for the same VIN and ECU must equal the blocks that were saved.
        assertTrue(task.saveBackup(context, ecu, blocks));
        assertEquals(blocks, task.loadBackup(context, ecu));
        // Same CAFD string but the other address 0x6D finds nothing, so the address takes part in
        // choosing the backup.
        assertNull(task.loadBackup(context, new Ecu((byte) 0x6D, "0F19C0")));

        task.deleteBackup(context, ecu);
        // After deleteBackup the same ECU loads null, as if it had never been saved.
        assertNull(task.loadBackup(context, ecu));
    }
}
