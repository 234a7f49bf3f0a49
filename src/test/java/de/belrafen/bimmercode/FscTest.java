package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.belrafen.bimmercode.activities.FSCActivity;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.models.Ecu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The FSC screen on the demo car: its head unit (0x63) holds three FSC records.
 */
@RunWith(RobolectricTestRunner.class)
public class FscTest {

    @Before
    public void connectDemoCar() {
        App.getInstance().setDemoMode(true);
        App.getInstance().setAdapterType("sim");
        App.getInstance().getAdapter().connect(null, new CanInitSequence(), new AdapterConnection.ConnectionCallback() {
            public void onConnectionFailed(Exception e) {}
            public void onAdapterChecked() {}
            public void onConnectionTerminated() {}
            public void showProgress() {}
            public void showDeviceChooser(ArrayList<BluetoothDevice> devices) {}
            public void onConnectionError(Exception e) {}
        });
    }

    private FSCActivity openFsc(byte address) {
        Intent intent = new Intent(App.getInstance(), FSCActivity.class).putExtra("de.belrafen.bimmercode.ecu", new Ecu(address, "HU"));
        FSCActivity activity = Robolectric.buildActivity(FSCActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void recordsAreListedWithNameAndStatusAndAnUnknownNumberAsUnknown() {
        ListView list = openFsc((byte) 0x63).findViewById(R.id.fsc_list_view);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(Arrays.asList(
                "00401A2B Navigation map update - accepted",
                "00410000 Voice control - rejected",
                "00990000 Unknown function - uploaded"), rows);
    }

    @Test
    public void aFailedReadShowsTheError() {
        openFsc((byte) 0x60);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App.getInstance().getString(R.string.fsc_read_error_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
