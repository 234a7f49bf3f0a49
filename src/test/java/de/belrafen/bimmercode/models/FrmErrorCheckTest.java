package de.belrafen.bimmercode.models;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.frame.Frame;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

@RunWith(RobolectricTestRunner.class)
public class FrmErrorCheckTest {
    private String reply;

    @Test
    public void storedErrorsMarkTheFootwellModule() throws Exception {
        AdapterConnection car = new AdapterConnection(null) {
            @Override
            public void sendMessage(OutgoingMessage message, ResponseListener listener) {
                assertEquals("72 222000", String.format("%02X %s", message.getAddress(), message));
                StringBuilder lines = new StringBuilder();
                for (Frame frame : new OutgoingMessage((byte) 0, AdapterErrorChecker.hexToBytes(reply)).getFrames()) {
                    lines.append("6F1F1").append(frame).append('\n');
                }
                try {
                    listener.onResponse(ResponseMessage.parse(lines.toString()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void disconnect() {
            }

            @Override
            public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
            }

            @Override
            public void transmit(String command, CommandCallback callback) {
            }
        };
        Field adapter = App.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(App.getInstance(), car);
        ESeriesVehicleInterface vehicle = new ESeriesVehicleInterface(car, 28);

        reply = "622000019308A0";
        assertEquals("errors", check(vehicle));
        reply = "62200000";
        assertEquals("none", check(vehicle));
        reply = "6220000293";
        assertEquals("failure", check(vehicle));
    }

    private String check(ESeriesVehicleInterface vehicle) {
        final ArrayList<String> result = new ArrayList<>();
        vehicle.checkErrorMemory(new ESeriesVehicleInterface.ErrorCheckCallback() {
            @Override
            public void onResult(boolean hasErrors) {
                result.add(hasErrors ? "errors" : "none");
            }

            @Override
            public void onFailure(Exception exception) {
                result.add("failure");
            }
        });
        return result.get(0);
    }
}
