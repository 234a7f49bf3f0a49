/*
 * Walks the connection screens to an ECU screen and drives it the way a user would. The demo test
 * opens FEM, changes an option in CodingOptionActivity, and returns through Harness.resume. It
 * then checks the list row, the visible code button, the changed primary store against the
 * untouched backup store, and the unsaved-changes question on back. The Wi-Fi test runs a car from
 * e_car.json on a local port, dismisses the backup notice and sets brightness through the slider
 * screen. The last test starts EcuActivity straight from an intent and checks that a CAFD with the
 * wildcard version shows the corrupted-data title.
 */
package de.belrafen.bimmercode;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.list;
import static de.belrafen.bimmercode.Harness.next;
import static de.belrafen.bimmercode.Harness.openEcu;
import static de.belrafen.bimmercode.Harness.resume;
import static de.belrafen.bimmercode.Harness.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.belrafen.bimmercode.activities.AngelEyesBrightnessCodingOptionActivity;
import de.belrafen.bimmercode.activities.CodingOptionActivity;
import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.models.CodingSession;
import standin.Car;
import standin.CarTcpServer;

/**
 * An ECU opened from the ECU list that the connection screens reach: read, its options listed,
 * an option changed, back with the change unsaved; an ECU whose data must not be read.
 */
@RunWith(RobolectricTestRunner.class)
public class EcuActivityTest {

    @Test
    public void demoCarOptionChangedShowsCodeButtonAndBackAsks() {
        // Demo adapter, series 2, model "3 Series": the same walk a user makes before tapping FEM.
        EcuActivity ecu = openEcu(ecus(DEMO, 2, "3 Series"), "FEM");
        // The first row shows its title with an empty second text, hence "Ambient lighting=".
        assertEquals(List.of("Ambient lighting=", "DAYTIME_RUNNING_LIGHTS=ACTIVE", "ANGEL_EYES_BRIGHTNESS=128",
                "MIRROR_FOLD_ON_LOCK=NOT_ACTIVE"), rows(list(ecu)));
        // demo mode keeps no backup, so no notice
        assertNull(ShadowDialog.getLatestDialog());

        // Position 1 is the DAYTIME_RUNNING_LIGHTS row; the click has to open the option screen
        // for next() to find it.
        list(ecu).performItemClick(null, 1, 1);
        CodingOptionActivity option = next(ecu, CodingOptionActivity.class);
        ListView variants = option.findViewById(R.id.list_view);
        // The checked row is the current value, so position 0 matches ACTIVE from the list above.
        assertEquals(0, variants.getCheckedItemPosition());
        // Picking the other row sets the value and finishes the option screen without an extra
        // confirm.
        variants.performItemClick(null, 1, 1);
        assertTrue(option.isFinishing());

        // The option screen changed shared session data, so the ECU screen has to resume before
        // its rows and code button show the change.
        resume(ecu);
        assertEquals("DAYTIME_RUNNING_LIGHTS=NOT_ACTIVE", rows(list(ecu)).get(1));
        assertEquals(View.VISIBLE, ecu.findViewById(R.id.code_button).getVisibility());
        // Block 3000 byte 0 goes from 0x01 to 0x00 in the primary store, while the backup store
        // keeps 0x01 as read from the car.
        assertEquals(0x00, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));
        assertEquals(0x01, CodingSession.getInstance().getBackupStore().findBlock(0x3000).getByte(0));

        // With a change unsaved, back asks first: the latest dialog holds the unsaved-changes
        // message and the activity keeps running.
        ecu.onBackPressed();
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(ecu.getString(R.string.unsaved_changes_message), question.getText().toString());
        assertFalse(ecu.isFinishing());
    }

    @Test
    public void eCarReadSavesBackupWithNoticeAndBrightnessChanges() throws Exception {
        // try-with-resources closes the car's server even when an assertion fails.
        try (CarTcpServer car = Harness.wifi(Car.fromResource("/cars/e_car.json"))) {
            // The Wi-Fi car reports series 1, and the walk picks "1 Series" and then FRM.
            EcuActivity ecu = openEcu(ecus("Wi-Fi", 1, "1 Series"), "FRM");
            assertEquals(List.of("DAYTIME_RUNNING_LIGHTS=ACTIVE", "TURN_SIGNAL_COMFORT_FLASHES=THREE",
                    "ANGEL_EYES_BRIGHTNESS=128", "WELCOME_LIGHT=NOT_ACTIVE"), rows(list(ecu)));

            // the backup's notice; its checkbox stops the next one
            ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox)).setChecked(true);
            Harness.confirm();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(PreferenceManager.getDefaultSharedPreferences(ecu).getBoolean("display_new_backup_message", true));

            // Row 2 is ANGEL_EYES_BRIGHTNESS, which opens the slider screen instead of the list
            // screen.
            list(ecu).performItemClick(null, 2, 2);
            AngelEyesBrightnessCodingOptionActivity brightness = next(ecu, AngelEyesBrightnessCodingOptionActivity.class);
            SeekBar seekBar = brightness.findViewById(R.id.seek_bar);
            // The slider starts at the value read from the car, 128, and the apply menu item then
            // commits 200.
            assertEquals(128, seekBar.getProgress());
            seekBar.setProgress(200);
            brightness.onOptionsItemSelected(new RoboMenuItem(R.id.apply_menu_item));

            resume(ecu);
            // After resume, the row shows 200 instead of 128, and the code button is visible.
            assertEquals("ANGEL_EYES_BRIGHTNESS=200", rows(list(ecu)).get(2));
            assertEquals(View.VISIBLE, ecu.findViewById(R.id.code_button).getVisibility());
        }
    }

    @Test
    public void corruptedDataShowsItsMessage() {
        // (an ECU with stored errors: ConnectTest) an ECU whose CAFD id holds the wildcard 255,
        // opened the way the ECU list opens one
        ecus(DEMO, 2, "3 Series");
        Intent intent = new Intent(App.getInstance(), EcuActivity.class)
                .putExtra("de.belrafen.bimmercode.ecu", Harness.ecu(0x40, new Identity(0x17BC, 255, 12, 34)));
        // Built straight from an intent carrying the ECU under the extra key the ECU list uses,
        // without going through the list.
        EcuActivity activity = Robolectric.buildActivity(EcuActivity.class, intent).setup().get();
        // emptyMessage also checks that the progress layout is gone, so the screen refused before
        // any read started.
        assertEquals(activity.getString(R.string.CODING_DATA_CORRUPTED_TITLE), Harness.emptyMessage(activity));
    }
}
