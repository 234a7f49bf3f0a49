/*
 * Drives the app as a user would and supplies what the screens reach. connect, modelList, ecus and
 * openEcu each build on the previous one, walking from the start screen through the adapter screen
 * and model list to the ECU list. Every hop goes through next, which waits for the started intent
 * and launches it with setup. await is the shared clock, idling the main looper in 10 ms steps
 * until a value shows up. unpack loads the data and makes AsyncTasks run inline, so catalog
 * depends on it. App's adapter field, the gates and the Wi-Fi address are static settings that
 * stay as set.
 */
package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.hoho.android.usbserial.driver.UsbSerialProber;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.belrafen.bimmercode.activities.ConnectAdapterActivity;
import de.belrafen.bimmercode.activities.ConnectCarActivity;
import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.EcusActivity;
import de.belrafen.bimmercode.activities.MainActivity;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.api.CloudDataManager;
import de.belrafen.bimmercode.asynctasks.CodingDataDescriptionsTask;
import de.belrafen.bimmercode.billing.BillingManager;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.frame.Frame;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.EcuSelection;
import standin.Car;
import standin.CarTcpServer;
import standin.ElmEmulator;

/**
 * The app as the tests drive it (public: tests of the other packages use it too): the walk from
 * the start screen to an ECU, the stand-ins that the adapters reach, the bundled data, lists,
 * dialogs and the main looper.
 */
public final class Harness {
    /** The adapter row that goes with the start screen's Demo button. */
    public static final String DEMO = "Demo (simulated car)";

    /**
     * The start screen's Demo button for the demo adapter, else Connect; once the data is
     * unpacked, the adapter chosen and Continue tapped on the adapter screen.
     */
    public static ConnectAdapterActivity connect(String adapter) {
        // setup runs create, start and resume, so the buttons exist and respond to clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any name other than DEMO takes the Connect button.
        main.findViewById(DEMO.equals(adapter) ? R.id.demo_button : R.id.connect_button).performClick();
        ConnectAdapterActivity activity = next(main, ConnectAdapterActivity.class);
        // The start screen's first-start work runs off the main thread; the adapter is chosen only
        // once the "data_version" key exists, or after 20 s.
        await(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("data_version"));
        // choose fails the test when no row title equals the adapter name.
        choose(activity, R.id.obd_adapter_selection_list_view, adapter);
        activity.findViewById(R.id.continue_button).performClick();
        return activity;
    }

    /** {@link #connect}, then the model list, opened with the series that the car's answers give. */
    public static ActivityController<ConnectCarActivity> modelList(String adapter, int series) {
        // Continue on the adapter screen starts the model list only after the car has answered, so
        // next() may wait.
        Intent next = next(connect(adapter));
        assertEquals(ConnectCarActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent with no series fails against any real series.
        assertEquals(series, next.getIntExtra("de.belrafen.bimmercode.series", 0));
        return Robolectric.buildActivity(ConnectCarActivity.class, next).setup();
    }

    /** {@link #modelList}, the model chosen, Continue: the ECU list once the chain has run. */
    public static EcusActivity ecus(String adapter, int series, String model) {
        // get() gives the activity that setup has already brought to resumed.
        ConnectCarActivity car = modelList(adapter, series).get();
        choose(car, R.id.vehicle_selection_list_view, model);
        car.findViewById(R.id.continue_button).performClick();
        return next(car, EcusActivity.class);
    }

    /** Taps the named ECU on the ECU list: its screen, once it lists the options. */
    public static EcuActivity openEcu(EcusActivity ecus, String name) {
        ListView list = ecus.findViewById(R.id.ecu_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches getEcuName exactly; with no matching row nothing is clicked, and next()
            // fails after its 20 s wait.
            if (((Ecu) list.getItemAtPosition(i)).getEcuName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // The ECU screen reads the ECU after it starts, so the helper waits until the options are
        // listed.
        return listed(next(ecus, EcuActivity.class));
    }

    /** Waits until the ECU screen has read the ECU and listed its options. */
    public static EcuActivity listed(EcuActivity ecu) {
        // A non-null adapter is the sign that the options are listed; await returns after 20 s
        // even if it stays null, without failing.
        await(() -> ecu.getAdapter() != null);
        return ecu;
    }

    /** The list that the ECU screen's fragment shows: options, or data groups in expert mode. */
    public static ListView list(EcuActivity ecu) {
        // The list sits in the fragment in fragment_container; which fragment is there depends on
        // expert mode.
        return ((ListFragment) ecu.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
    }

    /** The ECU screen back on top, as after an editor it opened. */
    public static void resume(EcuActivity ecu) {
        // Calls onResume directly, then invalidates the menu and idles so rows, menu and code
        // button show what other screens changed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ecu);
        ecu.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the ECU screen shows instead of its options; no read has started. */
    public static String emptyMessage(EcuActivity ecu) {
        // A hidden progress layout shows that the screen gave up before starting a read.
        assertEquals(View.GONE, ecu.findViewById(R.id.progress_layout).getVisibility());
        return ((TextView) ecu.findViewById(R.id.ecu_empty_view)).getText().toString();
    }

    /** Opens (or closes) the purchase and the cloud gate, as only a test's own call may. */
    public static void gates(boolean open) {
        // Both are opened or closed together; the FSC menu needs the two of them open.
        BillingManager.getInstance().setUnlocked(open);
        CloudDataManager.getInstance().setAlwaysUnlocked(open);
    }

    /** The car stand-in on a local port, where the Wi-Fi adapter setting points. */
    public static CarTcpServer wifi(Car car) throws IOException {
        // The server is returned so the caller can close it; the address is stored before any
        // connection reads it.
        CarTcpServer server = new CarTcpServer(car);
        setWifiAddress(server.getAddress());
        return server;
    }

    public static void setWifiAddress(String address) {
        App app = App.getInstance();
        // commit writes the preference synchronously, so the address is in place when this
        // returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.wifi_adapter_address), address).commit();
    }

    /** One paired Bluetooth adapter (permission granted) whose socket the car's ELM emulator answers. */
    public static BluetoothDevice bluetooth(Car car) throws IOException {
        // Without this permission grant, reading Bluetooth devices would be refused.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The app's paired-device list then holds exactly this one device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The emulator writes into the socket's input and reads what goes out, so the traffic
        // follows the car's data.
        new ElmEmulator(car).attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return device;
    }

    /** A USB adapter plugged in, its cable on the car. */
    public static void usb(Car car) {
        // Sets the car on the prober class first, so a scan run after the device appears has a car
        // to talk to.
        UsbSerialProber.car = car;
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // The device gets a name through reflection because a UsbDevice built this way has none.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        // The true flag also grants USB permission, so no permission dialog is needed.
        shadowOf(App.getInstance().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    }

    /**
     * Made App's one adapter: answers "TT:REQUEST" (target and request in hex) from the map,
     * anything else fails; logs what it gets.
     */
    public static class MapAdapter extends AdapterConnection {
        /**
         * Keys use the same "TT:REQUEST" form that sendMessage builds; values are the answer bytes
         * in hex.
         */
        public final Map<String, String> answers = new HashMap<>();
        /**
         * Records every key that was asked, answered or not, in the order it was asked.
         */
        public final List<String> sent = new ArrayList<>();

        public MapAdapter() {
            // Calling this constructor is enough to make App use this object in place of its own
            // adapter.
            super(null);
            ReflectionHelpers.setField(App.getInstance(), "adapter", this);
        }

        @Override
        public void sendMessage(OutgoingMessage message, ResponseListener listener) {
            // The target is printed as two upper-case hex digits, for example 0x40 as "40",
            // followed by the message's own text.
            String key = String.format("%02X:%s", message.getAddress(), message);
            sent.add(key);
            // An unknown key fails through the listener, as a failed exchange would, and the key
            // is in the error text.
            if (!answers.containsKey(key)) {
                listener.onFailure(new Exception("no answer to " + key));
                return;
            }
            StringBuilder lines = new StringBuilder();
            // The answer is split into frames by OutgoingMessage and each frame is written as one
            // line with the fixed leading field, giving text that ResponseMessage.parse reads.
            for (Frame frame : new OutgoingMessage((byte) 0, AdapterErrorChecker.hexToBytes(answers.get(key))).getFrames()) {
                lines.append("7E8  ").append(frame).append('\n');
            }
            try {
                listener.onResponse(ResponseMessage.parse(lines.toString()));
            } catch (Exception e) {
                // A parse error fails the test here instead of reaching the listener as a car
                // failure.
                throw new AssertionError(e);
            }
        }

        /**
         * disconnect, connect and transmit do nothing and never call back, so only sendMessage
         * gives answers.
         */
        @Override
        public void disconnect() {
        }

        @Override
        public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        }

        @Override
        public void transmit(String command, CommandCallback callback) {
        }
    }

    /** The first start unpacks the bundled data; from here on AsyncTasks run at once. */
    public static void unpack() {
        // With every AsyncTask running on the calling thread from here on, a later execute has
        // done its background work by the time it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starting the main screen is what unpacks the data; the idle then runs what it posted.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An ECU at the address with the CAFDs, as the F/G scan builds one. */
    public static Ecu ecu(int address, Identity... cafds) {
        // The name is null; these ECUs are known by address and CAFDs.
        Ecu ecu = new Ecu((byte) address, null);
        EcuSelection selection = new EcuSelection();
        for (Identity cafd : cafds) {
            // CAFDs are added in argument order, so the first identity stays first in the
            // selection.
            selection.addItem(cafd);
        }
        ecu.setCafds(selection);
        return ecu;
    }

    /** The ECU's descriptions from the unpacked data, as EcuActivity loads them (after {@link #unpack}). */
    public static EcuCollection catalog(Ecu ecu) {
        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        new CodingDataDescriptionsTask(ecu, new CodingDataDescriptionsTask.CodingDataDescriptionsCallback() {
            @Override
            public void onError(Exception error) {
                // A failed load stops the test at once instead of leaving the catalog empty.
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(ArrayList<CodingDescription> loaded) {
                descriptions.addAll(loaded);
            }
        }).execute();
        // onSuccess is posted to the main looper, so descriptions is filled only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return new EcuCollection(descriptions);
    }

    /** Bytes of hex digits, spaces allowed. */
    public static byte[] hex(String digits) {
        // Spaces are stripped first, so "01 80" gives the two bytes 0x01 and 0x80.
        return AdapterErrorChecker.hexToBytes(digits.replace(" ", ""));
    }

    /** A data file as the bundled data holds one: gzipped JSON, AES-encrypted with the key. */
    public static void writeEncrypted(File file, String json, String keyHex, String ivHex) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The GZIP stream is closed before the bytes are taken; without closing, the gzip trailer
        // would be missing.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // CBC with PKCS5 padding: the key must be 16, 24 or 32 bytes and the IV 16 bytes, both
        // from hex.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"), new IvParameterSpec(hex(ivHex)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(cipher.doFinal(zipped.toByteArray()));
        }
    }

    /** Taps the row of the list whose title shows the text. */
    public static void choose(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        // indexOf takes the first row whose title matches; -1 fails the assertion below with the
        // text in the message.
        int row = rows(list, R.id.title_text_view).indexOf(text);
        assertTrue("no row " + text, row >= 0);
        // The click goes through the shadow, as a tap on the list would.
        shadowOf(list).performItemClick(row);
    }

    /** Each row of the list: the texts of the views with the ids (none: text1 and text2) joined by "=". */
    public static List<String> rows(ListView list, int... ids) {
        if (ids.length == 0) {
            // With no ids given, a row such as DAYTIME_RUNNING_LIGHTS/ACTIVE reads
            // "DAYTIME_RUNNING_LIGHTS=ACTIVE".
            ids = new int[] {android.R.id.text1, android.R.id.text2};
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built fresh from the adapter, so rows not on screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            StringJoiner texts = new StringJoiner("=");
            for (int id : ids) {
                // A row view lacking one of the ids throws here; an empty text still adds an empty
                // part, as in "Ambient lighting=".
                texts.add(((TextView) row.findViewById(id)).getText());
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** Taps the positive button of the latest dialog. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a showing dialog with the message to come last. */
    public static void assertDialog(String message) {
        // Waits until the latest dialog is showing with the message; the assertion after it gives
        // a clear failure when 20 s pass first.
        await(() -> message.equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(message, message(ShadowDialog.getLatestDialog()));
    }

    private static String message(Dialog dialog) {
        // Null when there is no dialog, when it isn't showing, or when it has no message view.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text != null ? text.getText().toString() : null;
    }

    /** Waits for the screen that the activity starts next, checks its class, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = next(from);
        // A different next screen fails here, with both class names in the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the intent that the activity starts next. */
    public static Intent next(Activity from) {
        // getNextStartedActivity consumes the intent, so every started screen is handed out once.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        // await gives null after 20 s with no screen started, so the failure names the activity
        // that didn't start one.
        assertNotNull("no screen after " + from, intent);
        return intent;
    }

    /**
     * Runs the main looper until the value is there (neither null nor false), for at most 20 s:
     * the adapters, tasks and the data unpacking work on other threads. Gives the last value.
     */
    public static <T> T await(Supplier<T> value) {
        // The 20 s limit is per call; a value that is there at once is returned with no looper
        // run.
        long end = System.currentTimeMillis() + 20000;
        T result = value.get();
        // Null and Boolean false both count as not there yet; any other value, 0 included, ends
        // the wait.
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < end) {
            // Moves the looper's clock 10 ms, so delayed posts run, and lets other threads finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short real sleep gives other threads time to post their results.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            result = value.get();
        }
        // After the limit this may still be null or false; each caller decides whether that fails.
        return result;
    }
}
