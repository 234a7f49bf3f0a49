/*
 * Checks the FSC screen on the demo car. The head unit's menu shows the FSC item; while the
 * purchase and cloud gates are closed it leads to PurchaseActivity, and once Harness.gates(true)
 * opens them it leads to FSCActivity. FSCActivity reads in the background, so each test idles the
 * main looper before checking the three listed records or the read-error dialog. Gates are closed
 * after every test, so one test's unlock never carries into the next.
 */
package de.belrafen.bimmercode;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.FSCActivity;
import de.belrafen.bimmercode.activities.PurchaseActivity;
import de.belrafen.bimmercode.models.Ecu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The FSC screen on the demo car, opened from the ECU screen's menu: the head unit (0x63) holds
 * three FSC records.
 */
@RunWith(RobolectricTestRunner.class)
public class FscTest {

    @After
    public void closeGates() {
        // Runs even when an assertion fails, so the gates never stay open into another test.
        Harness.gates(false);
    }

    @Test
    public void fscMenuOpensPurchaseThenListsTheRecordsOnceUnlocked() {
        EcuActivity hu = Harness.openEcu(ecus(DEMO, 2, "3 Series"), "HU");
        Menu menu = new RoboMenu(hu);
        // onCreateOptionsMenu is called directly on a RoboMenu so the item's visibility can be
        // read back.
        hu.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.fsc_menu_item).isVisible());

        shadowOf(hu).clickMenuItem(R.id.fsc_menu_item);
        // With the gates closed, the same menu item has to lead to the purchase screen instead.
        next(hu, PurchaseActivity.class);

        Harness.gates(true);
        shadowOf(hu).clickMenuItem(R.id.fsc_menu_item);
        ListView list = next(hu, FSCActivity.class).findViewById(R.id.fsc_list_view);
        // The records come from a background read; one second of main-looper time lets its results
        // post before the rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Each row is text1 alone: record id, function name, then status.
        assertEquals(List.of(
                "00401A2B Navigation map update - accepted",
                "00410000 Voice control - rejected",
                "00990000 Unknown function - uploaded"), Harness.rows(list, android.R.id.text1));
    }

    @Test
    public void aFailedReadShowsTheError() {
        // Sets up the demo connection and session; the screen is then started from an intent
        // without the menu.
        ecus(DEMO, 2, "3 Series");
        // the instrument cluster (0x60) holds no FSC records
        Intent intent = new Intent(App.getInstance(), FSCActivity.class).putExtra("de.belrafen.bimmercode.ecu", new Ecu((byte) 0x60, "KOMBI"));
        // Built directly, so no gate is checked, and the read of this ECU is what fails.
        Robolectric.buildActivity(FSCActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // assertDialog waits for the dialog, since the error arrives only after the background
        // read.
        Harness.assertDialog(App.getInstance().getString(R.string.fsc_read_error_message));
    }
}
