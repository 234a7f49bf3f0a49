package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.PurchaseActivity;
import de.belrafen.bimmercode.activities.VimUnlockActivity;
import de.belrafen.bimmercode.api.CloudDataManager;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.billing.BillingManager;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.SeriesModel;
import standin.Car;
import standin.CarTcpServer;
import standin.ElmEmulator;

/**
 * Coding from EcuActivity: the gates, a write through the E and the F/G chain read back, a failing
 * step, the VIM unlock offered after coding the head unit, the restore of the saved backup.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteCodingTest {

    @Before
    public void unpackData() throws Exception {
        new ZipExtractTask(new ZipExtractTask.ZipExtractListener() {
            public void onFailure() {
            }

            public void onSuccess() {
            }
        }).execute().get();
    }

    @After
    public void closeGates() {
        BillingManager.getInstance().setUnlocked(false);
        CloudDataManager.getInstance().setAlwaysUnlocked(false);
    }

    @Test
    public void eachClosedGateShowsItsScreen() {
        App.getInstance().setDemoMode(true);
        EcuActivity ecu = EcuActivityTest.openEcu("sim", "FEM");
        ecu.findViewById(R.id.code_button).performClick();
        assertDialog(ecu.getString(R.string.demo_mode_message));

        // past demo mode: not paid opens the purchase screen, whose purchase the billing service declines
        App.getInstance().setDemoMode(false);
        ecu.findViewById(R.id.code_button).performClick();
        PurchaseActivity purchase = EcuActivityTest.next(ecu, PurchaseActivity.class);
        purchase.findViewById(R.id.purchase_button).performClick();
        assertDialog(purchase.getString(R.string.purchase_failed_message));
        assertFalse(BillingManager.getInstance().isUnlocked());

        BillingManager.getInstance().setUnlocked(true);
        ecu.findViewById(R.id.code_button).performClick();
        assertDialog(ecu.getString(R.string.coding_data_update_required_message));
    }

    @Test
    public void eCarWriteIsReadBackAndAFailingStepShowsTheCodingError() throws Exception {
        openGates();
        try (CarTcpServer car = new CarTcpServer(Car.fromResource("/cars/e_car.json"))) {
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                    .putString(App.getInstance().getString(R.string.wifi_adapter_address), car.getAddress()).commit();
            SeriesModel.saveSeries(28, App.getInstance());
            EcuActivity ecu = EcuActivityTest.openEcu("wifi", "FRM");

            // daytime running lights off
            CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 0;
            code(ecu, R.string.coding_success);
            read(ecu.getIntent());
            assertEquals(0, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));

            // the instrument cluster does not answer the reset
            Ecu cluster = App.getInstance().getVehicleInterface().getItems().stream().filter(item -> item.getType() == 0x60).findFirst().get();
            EcuActivity failing = read(new Intent(ecu, EcuActivity.class).putExtra("de.belrafen.bimmercode.ecu", cluster));
            CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 1;
            failing.findViewById(R.id.code_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertDialog(ecu.getString(R.string.coding_error_message));
        }
    }

    @Test
    public void fCarWriteIsReadBackUnlocksVimAndRestoresTheBackup() throws Exception {
        openGates();
        Car car = Car.fromResource("/cars/f_car.json");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new ElmEmulator(car).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        SeriesModel.saveSeries(5, App.getInstance());
        EcuActivity ecu = EcuActivityTest.openEcu("obdlink_bluetooth", "HU");

        // the speed lock menu on: the head unit then offers the VIM unlock
        CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 1;
        code(ecu, R.string.coding_success);
        assertDialog(ecu.getString(R.string.vim_unlock_message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        VimUnlockActivity vim = EcuActivityTest.next(ecu, VimUnlockActivity.class);
        TextView status = vim.findViewById(R.id.status_text_view);
        await(() -> !status.getText().toString().equals(vim.getString(R.string.vim_unlock_running)));
        assertEquals(vim.getString(R.string.vim_unlock_success), status.getText().toString());

        EcuActivity again = read(ecu.getIntent());
        assertEquals(1, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));

        // the restore writes the backup of the first read, then deletes it
        shadowOf(again).clickMenuItem(R.id.restore_menu_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> again.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, car.answer(0x63, new byte[]{0x22, 0x30, 0x00})[3]);
        assertNull(App.getInstance().getVehicleInterface().readCodingData(again, (Ecu) ecu.getIntent().getParcelableExtra("de.belrafen.bimmercode.ecu")));
    }

    private static void openGates() {
        BillingManager.getInstance().setUnlocked(true);
        CloudDataManager.getInstance().setAlwaysUnlocked(true);
    }

    /**
     * A fresh EcuActivity for the intent's ECU, once it has read the blocks and listed the options.
     */
    private static EcuActivity read(Intent intent) {
        EcuActivity ecu = Robolectric.buildActivity(EcuActivity.class, intent).setup().get();
        await(() -> ecu.getAdapter() != null);
        return ecu;
    }

    /**
     * The code button, confirmed; waits for the toast.
     */
    private static void code(EcuActivity ecu, int toast) {
        ecu.findViewById(R.id.code_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ecu.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for a dialog with the message to show last.
     */
    private static void assertDialog(String message) {
        await(() -> message.equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(message, message(ShadowDialog.getLatestDialog()));
    }

    private static String message(Dialog dialog) {
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text != null ? text.getText().toString() : null;
    }

    /**
     * Runs the main looper until the condition holds: the adapters answer from other threads.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
