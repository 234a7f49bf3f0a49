/*
 * Drives coding through EcuActivity with Harness helpers. openEcu opens one ECU of a car reached
 * in demo mode, over Wi-Fi or over Bluetooth. A test then changes byte 0 of block 0x3000 in the
 * CodingSession primary store. code() taps the code button, confirms and waits for a toast, and
 * read() opens a new EcuActivity on the same intent to read the blocks back. CodingSession, App
 * and BillingManager are reached through getInstance, so each step acts on what the previous one
 * left there.
 */
package de.belrafen.bimmercode;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.assertDialog;
import static de.belrafen.bimmercode.Harness.confirm;
import static de.belrafen.bimmercode.Harness.await;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.listed;
import static de.belrafen.bimmercode.Harness.next;
import static de.belrafen.bimmercode.Harness.openEcu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.PurchaseActivity;
import de.belrafen.bimmercode.activities.VimUnlockActivity;
import de.belrafen.bimmercode.billing.BillingManager;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;
import standin.Car;
import standin.CarTcpServer;

/**
 * Coding from EcuActivity: the gates, a write through the E and the F/G chain read back, a failing
 * step, the VIM unlock offered after coding the head unit, the restore of the saved backup.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteCodingTest {

    /**
     * Closes the gates after each test, so a later test such as eachClosedGateShowsItsScreen finds
     * them closed whatever order the tests run in.
     */
    @After
    public void closeGates() {
        Harness.gates(false);
    }

    @Test
    public void eachClosedGateShowsItsScreen() {
        // With the gates closed, demo mode is the first gate met, and it shows as a dialog.
        EcuActivity ecu = openEcu(ecus(DEMO, 2, "3 Series"), "FEM");
        ecu.findViewById(R.id.code_button).performClick();
        assertDialog(ecu.getString(R.string.demo_mode_message));

        // past demo mode: not paid opens the purchase screen, whose purchase the billing service declines
        App.getInstance().setDemoMode(false);
        ecu.findViewById(R.id.code_button).performClick();
        // next() gives the activity started from ecu, which must be a PurchaseActivity.
        PurchaseActivity purchase = next(ecu, PurchaseActivity.class);
        purchase.findViewById(R.id.purchase_button).performClick();
        assertDialog(purchase.getString(R.string.purchase_failed_message));
        assertFalse(BillingManager.getInstance().isUnlocked());

        // Unlocking passes the purchase gate, so the third gate, the required coding data update,
        // answers the tap.
        BillingManager.getInstance().setUnlocked(true);
        ecu.findViewById(R.id.code_button).performClick();
        assertDialog(ecu.getString(R.string.coding_data_update_required_message));
    }

    @Test
    public void eCarWriteIsReadBackAndAFailingStepShowsTheCodingError() throws Exception {
        // With the gates open, the code button goes straight to the confirmation.
        Harness.gates(true);
        try (CarTcpServer car = Harness.wifi(Car.fromResource("/cars/e_car.json"))) {
            EcuActivity ecu = openEcu(ecus("Wi-Fi", 1, "1 Series"), "FRM");

            // daytime running lights off
            CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 0;
            code(ecu, R.string.coding_success);
            // The new activity reads the blocks again, so the 0 checked next comes from that read.
            read(ecu.getIntent());
            assertEquals(0, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));

            // the instrument cluster does not answer the reset
            Ecu cluster = App.getInstance().getVehicleInterface().getItems().stream().filter(item -> item.getAddress() == 0x60).findFirst().get();
            // get() throws if no listed ECU has address 0x60. EcuActivity takes its ECU from this
            // extra key, the same one the first intent carries.
            EcuActivity failing = read(new Intent(ecu, EcuActivity.class).putExtra("de.belrafen.bimmercode.ecu", cluster));
            // Changed only after read(), since the read fills the primary store anew.
            CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 1;
            failing.findViewById(R.id.code_button).performClick();
            confirm();
            assertDialog(ecu.getString(R.string.coding_error_message));
        }
    }

    @Test
    public void fCarWriteIsReadBackUnlocksVimAndRestoresTheBackup() throws Exception {
        Harness.gates(true);
        Car car = Car.fromResource("/cars/f_car.json");
        Harness.bluetooth(car);
        EcuActivity ecu = openEcu(ecus("Bluetooth", 2, "3 Series"), "HU");

        // the speed lock menu on: the head unit then offers the VIM unlock
        CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getData()[0] = 1;
        code(ecu, R.string.coding_success);
        // After a successful write to the head unit, the VIM unlock is offered. confirm() accepts
        // it, which opens VimUnlockActivity.
        assertDialog(ecu.getString(R.string.vim_unlock_message));
        confirm();
        VimUnlockActivity vim = next(ecu, VimUnlockActivity.class);
        TextView status = vim.findViewById(R.id.status_text_view);
        // Waits until the status leaves the running text. It must then show success and no other
        // result.
        await(() -> !status.getText().toString().equals(vim.getString(R.string.vim_unlock_running)));
        assertEquals(vim.getString(R.string.vim_unlock_success), status.getText().toString());

        EcuActivity again = read(ecu.getIntent());
        // The value written before the unlock is still read back as 1.
        assertEquals(1, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));

        // the restore writes the backup of the first read, then deletes it
        shadowOf(again).clickMenuItem(R.id.restore_menu_item);
        confirm();
        await(() -> again.getString(R.string.restore_success).equals(ShadowToast.getTextOfLatestToast()));
        // Asks the car directly, bypassing the app. A 0 at index 3 of its answer shows the restore
        // reached the car, not only the store.
        assertEquals(0, car.answer(0x63, new byte[]{0x22, 0x30, 0x00})[3]);
        // After the restore, this ECU has no backup left, so loadBackup returns null.
        assertNull(App.getInstance().getVehicleInterface().loadBackup(again, (Ecu) ecu.getIntent().getParcelableExtra("de.belrafen.bimmercode.ecu")));
    }

    /**
     * A fresh EcuActivity for the intent's ECU, once it has read the blocks and listed the options.
     */
    private static EcuActivity read(Intent intent) {
        return listed(Robolectric.buildActivity(EcuActivity.class, intent).setup().get());
    }

    /**
     * The code button, confirmed; waits for the toast.
     */
    private static void code(EcuActivity ecu, int toast) {
        ecu.findViewById(R.id.code_button).performClick();
        confirm();
        // Any other toast, an error one included, keeps the wait going.
        await(() -> ecu.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }
}
