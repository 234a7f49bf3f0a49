package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.belrafen.bimmercode.activities.AngelEyesBrightnessCodingOptionActivity;
import de.belrafen.bimmercode.activities.CodingOptionActivity;
import de.belrafen.bimmercode.activities.ConnectAdapterActivity;
import de.belrafen.bimmercode.activities.ConnectCarActivity;
import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.EcusActivity;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuSelection;
import de.belrafen.bimmercode.models.SeriesModel;
import standin.Car;
import standin.CarTcpServer;

/**
 * An ECU opened from the ECU list that the connection screens reach: read, its options listed,
 * an option changed, back with the change unsaved; ECUs that must not be read.
 */
@RunWith(RobolectricTestRunner.class)
public class EcuActivityTest {

    @Before
    public void unpackData() throws Exception {
        new ZipExtractTask(new ZipExtractTask.ZipExtractListener() {
            public void onFailure() {
            }

            public void onSuccess() {
            }
        }).execute().get();
    }

    @Test
    public void demoCarOptionChangedShowsCodeButtonAndBackAsks() {
        App.getInstance().setDemoMode(true);
        EcuActivity ecu = openEcu("sim", "FEM");
        assertEquals(List.of("Ambient lighting=", "DAYTIME_RUNNING_LIGHTS=ACTIVE", "ANGEL_EYES_BRIGHTNESS=128",
                "MIRROR_FOLD_ON_LOCK=NOT_ACTIVE"), rows(ecu));
        // demo mode keeps no backup, so no notice
        assertNull(ShadowDialog.getLatestDialog());

        CodingOptionActivity option = next(click(ecu, 1), CodingOptionActivity.class);
        ListView variants = option.findViewById(R.id.list_view);
        assertEquals(0, variants.getCheckedItemPosition());
        variants.performItemClick(null, 1, 1);
        assertTrue(option.isFinishing());

        resume(ecu);
        assertEquals("DAYTIME_RUNNING_LIGHTS=NOT_ACTIVE", rows(ecu).get(1));
        assertEquals(View.VISIBLE, ecu.findViewById(R.id.code_button).getVisibility());
        assertEquals(0x00, CodingSession.getInstance().getPrimaryStore().findBlock(0x3000).getByte(0));
        assertEquals(0x01, CodingSession.getInstance().getBackupStore().findBlock(0x3000).getByte(0));

        ecu.onBackPressed();
        TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(ecu.getString(R.string.unsaved_changes_message), question.getText().toString());
        assertFalse(ecu.isFinishing());
    }

    @Test
    public void eCarReadSavesBackupWithNoticeAndBrightnessChanges() throws Exception {
        SeriesModel.saveSeries(28, App.getInstance());
        try (CarTcpServer car = wifi(Car.fromResource("/cars/e_car.json"))) {
            EcuActivity ecu = openEcu("wifi", "FRM");
            assertEquals(List.of("DAYTIME_RUNNING_LIGHTS=ACTIVE", "TURN_SIGNAL_COMFORT_FLASHES=THREE",
                    "ANGEL_EYES_BRIGHTNESS=128", "WELCOME_LIGHT=NOT_ACTIVE"), rows(ecu));

            // the backup's notice; its checkbox stops the next one
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) notice.findViewById(R.id.checkBox)).setChecked(true);
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(PreferenceManager.getDefaultSharedPreferences(ecu).getBoolean("display_new_backup_message", true));

            AngelEyesBrightnessCodingOptionActivity brightness = next(click(ecu, 2), AngelEyesBrightnessCodingOptionActivity.class);
            SeekBar seekBar = brightness.findViewById(R.id.seek_bar);
            assertEquals(128, seekBar.getProgress());
            seekBar.setProgress(200);
            brightness.onOptionsItemSelected(new RoboMenuItem(R.id.apply_menu_item));

            resume(ecu);
            assertEquals("ANGEL_EYES_BRIGHTNESS=200", rows(ecu).get(2));
            assertEquals(View.VISIBLE, ecu.findViewById(R.id.code_button).getVisibility());
        }
    }

    @Test
    public void ecuWithErrorsOrCorruptedDataShowsItsMessage() throws Exception {
        SeriesModel.saveSeries(28, App.getInstance());
        Car car = Car.fromResource("/cars/e_car.json");
        // the footwell module stores one error
        car.answer(0x72, AdapterErrorChecker.hexToBytes("2E200001930820"));
        try (CarTcpServer server = wifi(car)) {
            EcusActivity ecus = ecus("wifi");
            ((ListView) ecus.findViewById(R.id.ecu_list_view)).performItemClick(null, 1, 1);
            assertEquals(ecus.getString(R.string.ECU_CONTAINS_ERRORS), message(next(ecus, EcuActivity.class)));
        }

        // an ECU whose CAFD id holds the wildcard 255, opened the way the ECU list opens one
        Ecu corrupted = new Ecu((byte) 0x40, "FEM");
        EcuSelection cafds = new EcuSelection();
        cafds.addItem(new Identity(0x17BC, 255, 12, 34));
        corrupted.setCafds(cafds);
        Intent intent = new Intent(App.getInstance(), EcuActivity.class).putExtra("de.belrafen.bimmercode.ecu", corrupted);
        EcuActivity activity = Robolectric.buildActivity(EcuActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.CODING_DATA_CORRUPTED_TITLE), message(activity));
    }

    /**
     * Connects through the adapter screen with the adapter type and runs the connection chain up
     * to the ECU list.
     */
    static EcusActivity ecus(String adapterType) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(App.getInstance().getString(R.string.adapter_type), adapterType).commit();
        ConnectAdapterActivity connect = Robolectric.buildActivity(ConnectAdapterActivity.class).setup().get();
        connect.findViewById(R.id.continue_button).performClick();
        ConnectCarActivity car = next(connect, ConnectCarActivity.class);
        car.findViewById(R.id.continue_button).performClick();
        return next(car, EcusActivity.class);
    }

    /**
     * Opens the named ECU from the ECU list; returns once its options are listed.
     */
    static EcuActivity openEcu(String adapterType, String name) {
        EcusActivity ecus = ecus(adapterType);
        ListView list = ecus.findViewById(R.id.ecu_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Ecu) list.getItemAtPosition(i)).getEcuName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        EcuActivity ecu = next(ecus, EcuActivity.class);
        await(() -> ecu.getAdapter() != null);
        return ecu;
    }

    /**
     * The text the ECU screen shows instead of its options; no read has started.
     */
    private static String message(EcuActivity ecu) {
        assertEquals(View.GONE, ecu.findViewById(R.id.progress_layout).getVisibility());
        return ((TextView) ecu.findViewById(R.id.ecu_empty_view)).getText().toString();
    }

    private static CarTcpServer wifi(Car car) throws Exception {
        CarTcpServer server = new CarTcpServer(car);
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString(App.getInstance().getString(R.string.wifi_adapter_address), server.getAddress()).commit();
        return server;
    }

    private static List<String> rows(EcuActivity ecu) {
        ListView list = list(ecu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "="
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static EcuActivity click(EcuActivity ecu, int position) {
        list(ecu).performItemClick(null, position, position);
        return ecu;
    }

    private static ListView list(EcuActivity ecu) {
        return ((ListFragment) ecu.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
    }

    private static void resume(EcuActivity ecu) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ecu);
        ecu.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the screen that the activity starts next, and starts it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no screen after " + from, intent[0]);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /**
     * Runs the main looper until the condition holds: the adapters and tasks answer from other
     * threads.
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
