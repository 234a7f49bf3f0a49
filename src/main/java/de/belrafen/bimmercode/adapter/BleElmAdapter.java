/*
 * Talks to an ELM-style adapter over Bluetooth LE through the Nordic BleManager. Commands are
 * written to one GATT characteristic, and replies arrive as notifications on another. The GATT
 * callback first checks that the service offers a notifiable and a writable characteristic. It
 * then raises the MTU, enables notifications and registers a handler that collects notified text
 * until a chunk ends in '>'. The collected reply is parsed, checked for an adapter error and
 * passed to the callback of the latest sendCommand call. The callback and the reply buffer are
 * shared between calls, so commands have to go out one at a time.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.core.response.ResponseParser;
import no.nordicsemi.android.ble.BleManager;

public class BleElmAdapter extends BleManager {
    /**
     * All three UUIDs use the Bluetooth base UUID with the 16-bit short IDs fff0, fff1 and fff2.
     */
    final static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    final static UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    final static UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Receives the reply to the command sent last; each sendCommand call replaces it.
     */
    private ResponseCallback callback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    public BleElmAdapter(Context context) {
        super(context);
    }

    /**
     * Only one callback is held, so sending before the previous reply is complete routes that
     * reply to the new callback. split() cuts the data into packets that fit the negotiated MTU,
     * so a long command is written in several pieces. writeCharacteristic is only set once
     * isRequiredServiceSupported has found it.
     */
    public void sendCommand(byte[] data, ResponseCallback callback) {
        this.callback = callback;
        writeCharacteristic(writeCharacteristic, data).split().enqueue();
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new BleElmAdapter.ElmGattCallback();
    }

    private class ElmGattCallback extends BleManager.BleManagerGattCallback {
        /**
         * Keeps notified text across notifications until a reply is complete; it lives as long as
         * this callback object.
         */
        private StringBuilder responseBuffer = new StringBuilder();

        @Override
        public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(SERVICE_UUID);

            // If the service is absent, both characteristics keep their previous values. After onServicesInvalidated
            // has run, those are null, so the check below fails.
            if (service != null) {
                notifyCharacteristic = service.getCharacteristic(NOTIFY_UUID);
                writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            }

            // Both flags start false, so a missing characteristic makes the result false.
            boolean notifyRequest = false;
            if (notifyCharacteristic != null) {
                final int rxProperties = notifyCharacteristic.getProperties();
                notifyRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            }
            boolean writeRequest = false;
            if (writeCharacteristic != null) {
                final int txProperties = writeCharacteristic.getProperties();
                writeRequest = (txProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;

                // Writes are always sent as requests with response.
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }

            return notifyCharacteristic != null && writeCharacteristic != null && notifyRequest && writeRequest;
        }

        @Override
        protected void onServicesInvalidated() {
            // Cleared so that isRequiredServiceSupported has to find the characteristics again before they are used.
            notifyCharacteristic = null;
            writeCharacteristic = null;
        }

        @Override
        protected void initialize() {
            // The MTU request and enabling notifications run as one atomic queue, so no other
            // request is run between them.
            beginAtomicRequestQueue().add(requestMtu(512))
                    .add(enableNotifications(notifyCharacteristic))
                    .enqueue();

            setNotificationCallback(notifyCharacteristic).with((device, data) -> {
                if(callback == null)
                    return;

                if(data == null) {
                    callback.onError(new Exception("Invalid data"));

                    return;
                }

                responseBuffer.append(data.getStringValue(0));

                // A reply counts as complete only when the text collected so far ends in '>'. For
                // example, chunks "41 0C" and " 1A\r>" are joined and parsed together.
                if(responseBuffer.charAt(responseBuffer.length() - 1) == '>') {
                    String elmResponse = responseBuffer.toString();

                    if(elmResponse == null || elmResponse.length() == 0) {
                        callback.onError(new Exception("Received invalid response string"));

                        return;
                    }

                    String response = new ResponseParser(elmResponse).getResponse();

                    if(response == null || response.length() == 0) {
                        callback.onError(new Exception("Received invalid response string"));
                        responseBuffer.setLength(0);

                        return;
                    }

                    Timber.e("Received: %s", response);

                    // For each complete reply the callback gets either onError or onResponse,
                    // never both.
                    if(AdapterErrorChecker.isErrorResponse(response))
                        callback.onError(new Exception("Received adapter error response"));

                    else
                        callback.onResponse(response);

                    // Cleared once a complete response has been passed on, as after an empty one
                    // above, so the next command starts with an empty buffer.
                    responseBuffer.setLength(0);
                }
            });
        }
    }

    public interface ResponseCallback {
        void onResponse(String response);

        void onError(Exception e);
    }
}
