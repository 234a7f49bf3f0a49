/*
 * Connects each adapter type the app offers: the demo one ("sim"), Wi-Fi over local TCP, USB and
 * Bluetooth. Over each it sends one diagnostic request to address 0x40 and compares the reply's
 * bytes in hex. One Recorder is both connection callback and response listener, so the connection
 * state, the offered devices, the last response and the last failure all live in its fields.
 * exchange connects when asked and then calls send, which clears the last response and failure so
 * the wait ends only on the new outcome.
 */
package de.belrafen.bimmercode.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.exceptions.BluetoothInterfaceException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;
import standin.Car;
import standin.CarTcpServer;

/**
 * Each adapter kind exchanges a request with the car stand-in through the app's adapter code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterConnectionTest {
    /**
     * JUnit builds a new test object for each method, so every test starts with an empty Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void demoCarAnswersIdentificationAndElmErrorIsFailure() {
        // 0x22 reads a data identifier; the reply is the positive response 0x62, then the
        // identifier F150 and its data.
        assertEquals("62F1500F19C0", exchange("sim", null, "22F150"));

        // not in the demo asset: NO DATA
        send("22F18C");
        // NO DATA reaches the listener through onFailure as an AdapterException, not as a
        // response.
        assertTrue(recorder.failure instanceof AdapterException);
    }

    @Test
    public void wifiAdapterOverLocalTcp() throws Exception {
        // A new SocketAdapter is not connected before connect is called.
        assertFalse(new SocketAdapter(App.getInstance()).isConnected());
        // try-with-resources closes the TCP server after the exchange.
        try (CarTcpServer server = Harness.wifi(Car.fromResource("/cars/e_car.json"))) {
            assertEquals("5A8000000000000000110E224341", exchange("wifi", null, "1A80"));
        }
    }

    @Test
    public void usbAdapterOverCable() {
        Harness.usb(Car.fromResource("/cars/e_car.json"));
        // Same car file as the Wi-Fi test, so the same reply is expected over the cable.
        assertEquals("5A8000000000000000110E224341", exchange("usb", null, "1A80"));
    }

    @Test
    public void bluetoothDeviceChooserThenMultiFrameWriteAndRead() throws Exception {
        BluetoothDevice first = Harness.bluetooth(Car.fromResource("/cars/g_car.json"));
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("00:00:00:00:00:02");
        // With two bonded devices and no device passed to connect, the adapter offers both through
        // showDeviceChooser; the HashSet compares them without regard to order.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(first, second));

        App.getInstance().setAdapterType("obdlink_bluetooth");
        App.getInstance().getAdapter().connect(null, new CanInitSequence(), recorder);
        assertEquals(Set.of(first, second), new HashSet<>(recorder.devices));

        // Passing the chosen device connects to it; this 15-byte write request does not fit in one
        // CAN frame, so it goes out as several frames.
        assertEquals("6E3000", exchange(null, first, "2E30000102030405060708090A0B0C"));
        // No type and no device: the connection from the line above is kept, and reading the
        // identifier back gives the bytes just written.
        assertEquals("6230000102030405060708090A0B0C", exchange(null, null, "223000"));
    }

    @Test
    public void bluetoothWithoutPermissionOnApi31() {
        App.getInstance().setAdapterType("obdlink_bluetooth");
        App.getInstance().getAdapter().connect(null, new CanInitSequence(), recorder);

        // There is no await, so the permission error must be recorded by the time connect returns;
        // the cast fails the test if it is another exception.
        assertEquals(BluetoothInterfaceException.MISSING_PERMISSION, ((BluetoothInterfaceException) recorder.error).getType());
    }

    /**
     * Builds the adapter for the type (none: keeps the one there), connects when a type or device
     * is given, and sends the request to 0x40; the reply's hex.
     */
    private String exchange(String type, BluetoothDevice device, String request) {
        // A new type makes getAdapter return that adapter; without one, the current adapter and
        // its connection stay.
        if (type != null) {
            App.getInstance().setAdapterType(type);
        }
        if (type != null || device != null) {
            App.getInstance().getAdapter().connect(device, new CanInitSequence(), recorder);
            // Ends on onAdapterChecked or on any recorded error; the assertion message then shows
            // that error.
            Harness.await(() -> recorder.connected || recorder.error != null);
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
        Harness.await(() -> recorder.response != null || recorder.failure != null);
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
            // Records a made-up exception, so a terminated connection also ends the connect wait
            // in exchange.
            error = new Exception("terminated");
        }

        @Override
        public void showConnectOptions() {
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
