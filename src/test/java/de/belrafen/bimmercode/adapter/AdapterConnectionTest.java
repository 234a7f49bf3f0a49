package de.belrafen.bimmercode.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.hoho.android.usbserial.driver.UsbSerialProber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.exceptions.BluetoothInterfaceException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;
import standin.Car;
import standin.CarTcpServer;
import standin.ElmEmulator;

/**
 * Each adapter kind exchanges a request with the car stand-in through the app's adapter code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @Test
    public void demoCarAnswersIdentificationAndElmErrorIsFailure() {
        assertEquals("62F1500F19C0", exchange("sim", null, "22F150"));

        // not in the demo asset: NO DATA
        send("22F18C");
        assertTrue(recorder.failure instanceof AdapterException);
    }

    @Test
    public void wifiAdapterOverLocalTcp() throws Exception {
        try (CarTcpServer server = new CarTcpServer(Car.fromResource("/cars/e_car.json"))) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.wifi_adapter_address), server.getAddress()).commit();
            assertEquals("5A8000000000000000110E224341", exchange("wifi", null, "1A80"));
        }
    }

    @Test
    public void usbAdapterOverCable() {
        UsbSerialProber.car = Car.fromResource("/cars/e_car.json");
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        assertEquals("5A8000000000000000110E224341", exchange("usb", null, "1A80"));
    }

    @Test
    public void bluetoothDeviceChooserThenMultiFrameWriteAndRead() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:00:00:00:00:01");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(first, second)));

        App.getInstance().setAdapterType("obdlink_bluetooth");
        App.getInstance().getAdapter().connect(null, new CanInitSequence(), recorder);
        assertEquals(2, recorder.devices.size());

        BluetoothSocket socket = first.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket shadow = shadowOf(socket);
        new ElmEmulator(Car.fromResource("/cars/g_car.json")).attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());

        assertEquals("6E3000", exchange(null, recorder.devices.get(0), "2E30000102030405060708090A0B0C"));
        assertEquals("6230000102030405060708090A0B0C", exchange(null, null, "223000"));
    }

    @Test
    public void bluetoothWithoutPermissionOnApi31() {
        App.getInstance().setAdapterType("obdlink_bluetooth");
        App.getInstance().getAdapter().connect(null, new CanInitSequence(), recorder);

        assertEquals(BluetoothInterfaceException.MISSING_PERMISSION, ((BluetoothInterfaceException) recorder.error).getType());
    }

    /**
     * Builds the adapter for the type (none: keeps the one there), connects when a type or device
     * is given, and sends the request to 0x40; the reply's hex.
     */
    private String exchange(String type, BluetoothDevice device, String request) {
        if (type != null) {
            App.getInstance().setAdapterType(type);
        }
        if (type != null || device != null) {
            App.getInstance().getAdapter().connect(device, new CanInitSequence(), recorder);
            await(() -> recorder.connected || recorder.error != null);
            assertTrue("connected: " + recorder.error, recorder.connected);
        }
        send(request);
        assertTrue("reply: " + recorder.failure, recorder.response != null);
        return AdapterErrorChecker.bytesToHex(recorder.response.getData());
    }

    private void send(String request) {
        recorder.response = null;
        recorder.failure = null;
        App.getInstance().getAdapter().sendMessage(new OutgoingMessage((byte) 0x40, AdapterErrorChecker.hexToBytes(request)), recorder);
        await(() -> recorder.response != null || recorder.failure != null);
    }

    /**
     * Runs the main looper until the condition holds: the adapters answer from other threads.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class Recorder implements AdapterConnection.ConnectionCallback, AdapterConnection.ResponseListener {
        boolean connected;
        Exception error;
        ArrayList<BluetoothDevice> devices;
        ResponseMessage response;
        Exception failure;

        @Override
        public void onConnectionFailed(Exception e) {
            error = e;
        }

        @Override
        public void onAdapterChecked() {
            connected = true;
        }

        @Override
        public void onConnectionTerminated() {
            error = new Exception("terminated");
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void showDeviceChooser(ArrayList<BluetoothDevice> devices) {
            this.devices = devices;
        }

        @Override
        public void onConnectionError(Exception e) {
            error = e;
        }

        @Override
        public void onResponse(ResponseMessage response) {
            this.response = response;
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
        }
    }
}
