package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.EcusActivity;
import de.belrafen.bimmercode.activities.FSCActivity;
import de.belrafen.bimmercode.activities.PurchaseActivity;
import de.belrafen.bimmercode.api.CloudDataManager;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.billing.BillingManager;
import de.belrafen.bimmercode.models.Ecu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The FSC screen on the demo car, opened from the ECU screen's menu: the head unit (0x63) holds
 * three FSC records.
 */
@RunWith(RobolectricTestRunner.class)
public class FscTest {

    @Before
    public void demoCar() throws Exception {
        new ZipExtractTask(new ZipExtractTask.ZipExtractListener() {
            public void onFailure() {
            }

            public void onSuccess() {
            }
        }).execute().get();
        App.getInstance().setDemoMode(true);
    }

    @After
    public void closeGates() {
        BillingManager.getInstance().setUnlocked(false);
        CloudDataManager.getInstance().setAlwaysUnlocked(false);
    }

    @Test
    public void fscMenuOpensPurchaseThenListsTheRecordsOnceUnlocked() {
        EcuActivity hu = EcuActivityTest.openEcu("sim", "HU");
        Menu menu = new RoboMenu(hu);
        hu.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.fsc_menu_item).isVisible());

        shadowOf(hu).clickMenuItem(R.id.fsc_menu_item);
        EcuActivityTest.next(hu, PurchaseActivity.class);

        BillingManager.getInstance().setUnlocked(true);
        CloudDataManager.getInstance().setAlwaysUnlocked(true);
        shadowOf(hu).clickMenuItem(R.id.fsc_menu_item);
        ListView list = EcuActivityTest.next(hu, FSCActivity.class).findViewById(R.id.fsc_list_view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(List.of(
                "00401A2B Navigation map update - accepted",
                "00410000 Voice control - rejected",
                "00990000 Unknown function - uploaded"), rows);
    }

    @Test
    public void aFailedReadShowsTheError() {
        EcuActivityTest.ecus("sim");
        // the instrument cluster (0x60) holds no FSC records
        Intent intent = new Intent(App.getInstance(), FSCActivity.class).putExtra("de.belrafen.bimmercode.ecu", new Ecu((byte) 0x60, "KOMBI"));
        Robolectric.buildActivity(FSCActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App.getInstance().getString(R.string.fsc_read_error_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
