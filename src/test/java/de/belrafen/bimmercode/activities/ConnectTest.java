package de.belrafen.bimmercode.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hoho.android.usbserial.driver.UsbSerialProber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.Ecu;
import standin.Car;
import standin.CarTcpServer;
import standin.ElmEmulator;

/**
 * From the start screen through the adapter choice, the series detection and the model list to
 * the ECU list, with each adapter kind against the demo car or the car stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static final String SERIES = "de.belrafen.bimmercode.series";

    @Test
    public void eachAdapterKindReachesTheModelListWithTheDetectedSeries() throws Exception {
        // Demo: the start screen turns demo mode on; the demo car is an F car
        assertEquals(2, detect(startScreen(R.id.demo_button), "Demo (simulated car)"));

        UsbSerialProber.car = Car.fromResource("/cars/e_car.json");
        UsbDevice usb = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usb, "mName", "/dev/bus/usb/001/002");
        shadowOf(App.getInstance().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        assertEquals(1, detect(startScreen(R.id.connect_button), "USB cable"));

        // Bluetooth serves G cars, which the USB and Wi-Fi adapters refuse
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new ElmEmulator(Car.fromResource("/cars/g_car.json")).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        assertEquals(3, detect(startScreen(R.id.connect_button), "Bluetooth"));
    }

    @Test
    public void eCarOverWifiFromContinueToTheEcuListAndBack() throws Exception {
        Car car = Car.fromResource("/cars/e_car.json");
        // The footwell module stores one error
        car.answer(0x72, AdapterErrorChecker.hexToBytes("2E200001930820"));
        try (CarTcpServer server = wifi(car)) {
            ActivityController<ConnectCarActivity> carScreen = modelList();
            ConnectCarActivity activity = carScreen.get();
            choose(activity, R.id.vehicle_selection_list_view, "1 Series");
            activity.findViewById(R.id.continue_button).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());

            Intent next = next(activity);
            assertEquals(EcusActivity.class.getName(), next.getComponent().getClassName());
            carScreen.pause().stop();

            EcusActivity ecus = Robolectric.buildActivity(EcusActivity.class, next).setup().get();
            ListView list = ecus.findViewById(R.id.ecu_list_view);
            assertEquals("Car access system", row(list, 0, R.id.title_text_view));
            assertEquals("Footwell module", row(list, 1, R.id.title_text_view));
            assertEquals("Instrument cluster", row(list, 2, R.id.title_text_view));
            assertEquals(3, list.getAdapter().getCount());
            // only the footwell module is marked for its stored error
            assertEquals("" + View.GONE + View.VISIBLE + View.GONE, "" + mark(list, 0) + mark(list, 1) + mark(list, 2));

            shadowOf(list).performItemClick(1);
            Intent ecu = shadowOf(ecus).getNextStartedActivity();
            assertEquals("de.belrafen.bimmercode.activities.EcuActivity", ecu.getComponent().getClassName());
            assertEquals(0x72, ((Ecu) ecu.getParcelableExtra("de.belrafen.bimmercode.ecu")).getType());

            ecus.onBackPressed();
            assertTrue(ecus.isFinishing());
            carScreen.restart().start().resume();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        }
    }

    @Test
    public void aFailingStepShowsTheConnectionErrorAndTheModelListAgain() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(Car.class.getResource("/cars/e_car.json").toURI())), StandardCharsets.UTF_8);
        // The car does not answer the VIN request
        try (CarTcpServer server = wifi(car(json.replace("22F190", "_")))) {
            ConnectCarActivity activity = modelList().get();
            choose(activity, R.id.vehicle_selection_list_view, "1 Series");
            activity.findViewById(R.id.continue_button).performClick();

            assertEquals(activity.getString(R.string.car_connection_error_message), dialogMessage());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
            assertEquals(0, countNext(activity));
        }
    }

    @Test
    public void continueNeedsAnAdapterAndAnUnreachableAdapterOffersRetry() throws Exception {
        ConnectAdapterActivity activity = Robolectric.buildActivity(ConnectAdapterActivity.class).setup().get();
        View continueButton = activity.findViewById(R.id.continue_button);
        assertFalse(continueButton.isEnabled());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setWifiAddress("127.0.0.1:" + closedPort);
        choose(activity, R.id.obd_adapter_selection_list_view, "Wi-Fi");
        assertTrue(continueButton.isEnabled());
        assertEquals("wifi", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.adapter_type), null));

        continueButton.performClick();
        AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(activity.getString(R.string.wifi_connection_error_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // Retry connects again, which fails again with the same dialog
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        assertEquals(activity.getString(R.string.wifi_connection_error_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void wifiRefusesAnFCarAndFallsBackToKLineOnceWhenNoSeriesAnswers() throws Exception {
        try (CarTcpServer server = wifi(car("{\"40\": {\"22F150\": \"62F1500F19C0\"}}"))) {
            ConnectAdapterActivity activity = continueWith("Wi-Fi");
            assertEquals(activity.getString(R.string.adapter_not_supported_error_message), dialogMessage());
            assertEquals(0, countNext(activity));
            ShadowDialog.getLatestDialog().dismiss();
        }

        // No series answer on CAN: "automatic" tries K-Line once, then gives up
        AtomicInteger attempts = new AtomicInteger();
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
            ConnectAdapterActivity activity = continueWith("Wi-Fi");
            assertEquals(activity.getString(R.string.car_connection_error_message), dialogMessage());
            assertEquals(2, attempts.get());
            assertTrue(ShadowLog.getLogsForTag("ConnectAdapterActivity").stream().anyMatch(item -> item.msg.equals("Try protocol: KWP")));
        }
    }

    /**
     * Starts the start screen, taps the button, and returns the adapter screen it opens.
     */
    private static ActivityController<ConnectAdapterActivity> startScreen(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return Robolectric.buildActivity(ConnectAdapterActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Chooses the adapter, continues, and returns the series that the car screen is opened with.
     */
    private static int detect(ActivityController<ConnectAdapterActivity> controller, String adapter) {
        ConnectAdapterActivity activity = controller.setup().get();
        choose(activity, R.id.obd_adapter_selection_list_view, adapter);
        activity.findViewById(R.id.continue_button).performClick();
        Intent next = next(activity);
        assertEquals(ConnectCarActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra(SERIES, 0);
    }

    /**
     * The way a new user goes with the E car on the Wi-Fi adapter: the start screen (which unpacks
     * the data), the adapter screen, then the model list of the detected series.
     */
    private static ActivityController<ConnectCarActivity> modelList() {
        ActivityController<ConnectAdapterActivity> adapterScreen = startScreen(R.id.connect_button);
        await(() -> new File(FileUtils.getDataPath(), "coding-ecu-infos.enc").exists() ? true : null);
        ConnectAdapterActivity activity = adapterScreen.setup().get();
        choose(activity, R.id.obd_adapter_selection_list_view, "Wi-Fi");
        activity.findViewById(R.id.continue_button).performClick();
        Intent next = next(activity);
        assertEquals(1, next.getIntExtra(SERIES, 0));
        return Robolectric.buildActivity(ConnectCarActivity.class, next).setup();
    }

    private static ConnectAdapterActivity continueWith(String adapter) {
        ConnectAdapterActivity activity = Robolectric.buildActivity(ConnectAdapterActivity.class).setup().get();
        choose(activity, R.id.obd_adapter_selection_list_view, adapter);
        activity.findViewById(R.id.continue_button).performClick();
        return activity;
    }

    private static Car car(String json) {
        return new Car(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static CarTcpServer wifi(Car car) throws Exception {
        CarTcpServer server = new CarTcpServer(car);
        setWifiAddress(server.getAddress());
        return server;
    }

    private static void setWifiAddress(String address) {
        App app = App.getInstance();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.wifi_adapter_address), address).commit();
    }

    /**
     * Taps the row of the list that shows the text.
     */
    private static void choose(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i, R.id.title_text_view).equals(text)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String row(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private static int mark(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.error_image_view).getVisibility();
    }

    private static Intent next(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static int countNext(Activity activity) {
        int count = 0;
        while (shadowOf(activity).getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    private static String dialogMessage() {
        AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Runs the main looper until the value is there: the adapters and the data unpacking work on
     * other threads.
     */
    private static <T> T await(java.util.function.Supplier<T> value) {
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
