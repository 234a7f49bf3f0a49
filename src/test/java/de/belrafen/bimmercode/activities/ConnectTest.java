/*
 * Each test places a Car behind a transport, with Harness.usb, Harness.wifi or a bare Wi-Fi
 * address, then walks the screens. modelList chooses an adapter and returns the car screen's
 * controller once its model list shows. choose picks a list row by its text, and next returns what
 * a screen started. A Car answers requests per ECU address from JSON. A test changes those answers
 * by sending the Car a request first, by editing the JSON, or by overriding answer. Every Wi-Fi
 * server a test opens is closed by try-with-resources.
 */
package de.belrafen.bimmercode.activities;

import static de.belrafen.bimmercode.Harness.assertDialog;
import static de.belrafen.bimmercode.Harness.await;
import static de.belrafen.bimmercode.Harness.choose;
import static de.belrafen.bimmercode.Harness.connect;
import static de.belrafen.bimmercode.Harness.modelList;
import static de.belrafen.bimmercode.Harness.next;
import static de.belrafen.bimmercode.Harness.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.models.Ecu;
import standin.Car;
import standin.CarTcpServer;

/**
 * From the start screen through the adapter choice, the series detection and the model list to
 * the ECU list, against the car stand-in (the demo car and Bluetooth: FgCarTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void usbCableReachesTheModelListOfTheECar() {
        Harness.usb(Car.fromResource("/cars/e_car.json"));
        // Passes if modelList gets through to the model list of the car over USB without failing.
        modelList("USB cable", 1);
    }

    @Test
    public void eCarOverWifiFromContinueToTheEcuListAndBack() throws Exception {
        Car car = Car.fromResource("/cars/e_car.json");
        // The footwell module stores one error
        car.answer(0x72, AdapterErrorChecker.hexToBytes("2E200001930820"));
        // The request was sent straight to the Car before the server starts, so the app finds the
        // error on its first read.
        try (CarTcpServer server = wifi(car)) {
            ActivityController<ConnectCarActivity> carScreen = modelList("Wi-Fi", 1);
            ConnectCarActivity activity = carScreen.get();
            choose(activity, R.id.vehicle_selection_list_view, "1 Series");
            activity.findViewById(R.id.continue_button).performClick();
            // The progress layout shows while the car connection runs.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());

            Intent next = next(activity);
            assertEquals(EcusActivity.class.getName(), next.getComponent().getClassName());
            // Paused and stopped like a screen covered by the next one, so the restart below can
            // be checked.
            carScreen.pause().stop();

            EcusActivity ecus = Robolectric.buildActivity(EcusActivity.class, next).setup().get();
            ListView list = ecus.findViewById(R.id.ecu_list_view);
            // Titles are read in list order from each row's title view. For the marks, GONE is 8
            // and VISIBLE is 0, so the expected string is "808", one digit per row.
            assertEquals(List.of("Car access system", "Footwell module", "Instrument cluster"), Harness.rows(list, R.id.title_text_view));
            // only the footwell module is marked for its stored error
            assertEquals("" + View.GONE + View.VISIBLE + View.GONE, "" + mark(list, 0) + mark(list, 1) + mark(list, 2));

            // its screen shows the errors instead of reading it
            shadowOf(list).performItemClick(1);
            Intent ecu = next(ecus);
            assertEquals(EcuActivity.class.getName(), ecu.getComponent().getClassName());
            // The intent carries the tapped row's ECU, the footwell module at 0x72.
            assertEquals(0x72, ((Ecu) ecu.getParcelableExtra("de.belrafen.bimmercode.ecu")).getAddress());
            EcuActivity frm = Robolectric.buildActivity(EcuActivity.class, ecu).setup().get();
            assertEquals(frm.getString(R.string.ECU_CONTAINS_ERRORS), Harness.emptyMessage(frm));

            ecus.onBackPressed();
            assertTrue(ecus.isFinishing());
            // On return, the car screen must show its content again with the progress hidden, not
            // the state the continue tap left.
            carScreen.restart().start().resume();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        }
    }

    @Test
    public void aFailingStepShowsTheConnectionErrorAndTheModelListAgain() throws Exception {
        // The whole JSON file as text, so a request can be removed by plain string replacement,
        // which replaces every occurrence in the file.
        String json = new String(Files.readAllBytes(Paths.get(Car.class.getResource("/cars/e_car.json").toURI())), StandardCharsets.UTF_8);
        // The car does not answer the VIN request
        try (CarTcpServer server = wifi(car(json.replace("22F190", "_")))) {
            ConnectCarActivity activity = modelList("Wi-Fi", 1).get();
            choose(activity, R.id.vehicle_selection_list_view, "1 Series");
            activity.findViewById(R.id.continue_button).performClick();

            assertDialog(activity.getString(R.string.car_connection_error_message));
            // The model list stays in view and no next screen starts.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void continueNeedsAnAdapterAndAnUnreachableAdapterOffersRetry() throws Exception {
        // Continue stays disabled until an adapter is chosen.
        ConnectAdapterActivity activity = Robolectric.buildActivity(ConnectAdapterActivity.class).setup().get();
        View continueButton = activity.findViewById(R.id.continue_button);
        assertFalse(continueButton.isEnabled());

        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket leaves nothing
        // listening there, so the connection attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Harness.setWifiAddress("127.0.0.1:" + closedPort);
        choose(activity, R.id.obd_adapter_selection_list_view, "Wi-Fi");
        assertTrue(continueButton.isEnabled());
        // The choice is stored as "wifi" under the adapter_type key in the default shared
        // preferences.
        assertEquals("wifi", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.adapter_type), null));

        continueButton.performClick();
        // The lambda returns null until a showing AlertDialog is the latest dialog, and await
        // hands that dialog back.
        AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(activity.getString(R.string.wifi_connection_error_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Retry connects again, which fails again with the same dialog
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // A new dialog object must replace the first one and be showing; the check is by
        // reference.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.wifi_connection_error_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void wifiRefusesAnFCarAndFallsBackToKLineOnceWhenNoSeriesAnswers() throws Exception {
        // A car that answers a single request, at address 0x40. With it, the Wi-Fi adapter is
        // reported as unsupported and no screen starts.
        try (CarTcpServer server = wifi(car("{\"40\": {\"22F150\": \"62F1500F19C0\"}}"))) {
            ConnectAdapterActivity activity = connect("Wi-Fi");
            assertDialog(activity.getString(R.string.adapter_not_supported_error_message));
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Dismissed before the second car is tried.
            ShadowDialog.getLatestDialog().dismiss();
        }

        // No series answer on CAN: "automatic" tries K-Line once, then gives up
        AtomicInteger attempts = new AtomicInteger();
        // Answers nothing at all. The override counts every request whose first byte is 0x22
        // before passing it on.
        Car silent = new Car(new ByteArrayInputStream("{\"40\": {}}".getBytes(StandardCharsets.UTF_8))) {
            @Override
            public synchronized byte[] answer(int address, byte[] request) {
                if (request[0] == 0x22) {
                    attempts.incrementAndGet();
                }
                return super.answer(address, request);
            }
        };
        try (CarTcpServer server = wifi(silent)) {
            ConnectAdapterActivity activity = connect("Wi-Fi");
            assertDialog(activity.getString(R.string.car_connection_error_message));
            // Exactly two counted requests, one for each protocol tried.
            assertEquals(2, attempts.get());
            // The K-Line try shows in the log of ConnectAdapterActivity as "Try protocol: KWP".
            assertTrue(ShadowLog.getLogsForTag("ConnectAdapterActivity").stream().anyMatch(item -> item.msg.equals("Try protocol: KWP")));
        }
    }

    /**
     * A Car built from inline JSON text instead of a resource file.
     */
    private static Car car(String json) {
        return new Car(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Visibility of the error icon in the row built fresh for that position.
     */
    private static int mark(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.error_image_view).getVisibility();
    }
}
