/*
 * Drives a serial adapter over USB with the usb-serial-for-android drivers. connect picks the
 * first driver and its first port and asks the user for permission if needed, retrying through a
 * broadcast receiver once permission is granted. It then opens the port at 115200 baud and writes
 * one setup message before reporting the adapter as checked. sendMessage frames each message with
 * a header holding its length and addresses, and a SerialExchangeTask carries out the exchange;
 * the string-based transmit does nothing. Callbacks for the current exchange live in fields, so
 * messages go out one at a time.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.command.Command;
import de.belrafen.bimmercode.core.command.DoneCallback;
import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.exceptions.DCANUSBInterfaceException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.RawResponseMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class UsbElmAdapter extends AdapterConnection {
    /**
     * The PendingIntent and the receiver filter both use this action, so the permission answer
     * reaches permissionReceiver.
     */
    protected static String USB_PERMISSION_ACTION = "de.belrafen.bimmercode.USB_PERMISSION";

    protected UsbSerialPort serialPort;
    /**
     * The most recent exchange, kept so that disconnect can cancel it.
     */
    private SerialExchangeTask writeTask;
    private DataCallback dataListener;
    private ResponseListener writeCallback;
    /**
     * Kept so the permission receiver can resume or end the connect attempt that was waiting for
     * permission.
     */
    private ConnectionCallback connectCallback;

    public UsbElmAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isUsb() {
        return true;
    }

    @Override
    public boolean isWifi() {
        return false;
    }

    // Used to set up the newly connected device
    @Override
    protected void initialize(InitCallback callback) {
        // Sends one fixed message without reading a reply. Once it is written, the adapter counts
        // as set up.
        sendMessage(new OutgoingMessage((byte) 0xf1, new byte[] { (byte) 0xfd, (byte) 0xfd }, true), new ResponseListener() {

            // The frame written is 0x82 0xf1 0xf1 0xfd 0xfd: a header with length 2 and address
            // 0xf1, then the two payload bytes.
            @Override
            public void onResponse(ResponseMessage result) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // The cause is replaced by a generic message, which connect passes on as a failed
                // connection.
                callback.onError(new Exception("Adapter could not be configured."));
            }
        });
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSettings, ConnectionCallback callback) {
        this.initSequence = initSettings;
        this.connectCallback = callback;

        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // When several USB serial devices are attached, only the first driver found is used.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

        if(drivers.isEmpty()) {
            Timber.e("No USB drivers available.");

            ConnectionException e = new ConnectionException(ConnectionException.ErrorType.USB_NO_DRIVERS_AVAILABLE);
            callback.onConnectionFailed(e);

            return;
        }

        UsbSerialDriver driver = drivers.get(0);

        // Without permission the attempt ends here as failed, and the receiver calls connect again
        // once the user answers.
        if(!manager.hasPermission(driver.getDevice())) {
            IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            // From Android 13 on, the export flag is passed; the receiver is not exported, since
            // the permission intent is addressed to this package.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(permissionReceiver, filter);
            }

            // Newer Android versions require PendingIntents to state their mutability. Mutable, so
            // that the system can add EXTRA_PERMISSION_GRANTED; explicit, as API 34 requires then.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

            manager.requestPermission(driver.getDevice(), pendingIntent);

            Timber.e("No USB permission");

            DCANUSBInterfaceException exception = new DCANUSBInterfaceException("USB permission missing", DCANUSBInterfaceException.USB_PERMISSION_MISSING);

            // Failure is reported even though a grant retries connect, so on success the caller
            // sees onConnectionFailed first and onAdapterChecked later.
            callback.onConnectionFailed(exception);

            return;
        }

        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

        if(connection == null) {
            Timber.e("Connection unavailable.");
            ConnectionException e = new ConnectionException(ConnectionException.ErrorType.USB_OPEN_CONNECTION_FAILED);
            callback.onConnectionFailed(e);

            return;
        }

        if(driver.getPorts().size() == 0) {
            callback.onConnectionError(new Exception("No USB ports found"));

            return;
        }

        serialPort = driver.getPorts().get(0);

        try {
            serialPort.open(connection);
            // 115200 baud, 8 data bits, 1 stop bit, and parity value 0, which this library uses
            // for no parity.
            serialPort.setParameters(115200, 8, 1, 0);
        } catch (IOException e) {
            try {
                // The port is released because this attempt is abandoned; a close error is
                // ignored.
                serialPort.close();
            } catch (IOException ex) {
                // Nothing to do here
            }

            Timber.e("Port could not be opened.");
            callback.onConnectionFailed(e);

            return;
        }

        // The adapter counts as checked only after the setup message has gone through.
        initialize(new InitCallback() {
            @Override
            public void onSuccess() {
                callback.onAdapterChecked();
            }

            @Override
            public void onError(Exception e) {
                callback.onConnectionFailed(e);
            }
        });
    }

    @Override
    public void disconnect() {
        if (writeTask != null) {
            writeTask.cancel(true);
        }

        // A permission request still unanswered is dropped with its receiver.
        try {
            context.unregisterReceiver(permissionReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered
        }

        try {
            if(serialPort != null) {
                serialPort.close();
            }
        } catch (IOException e) {
            // Nothing to do here
        }
    }

    @Override
    public boolean isBluetooth() {
        return false;
    }

    @Override
    public void prepareCommand(Command command, DoneCallback callback) {
        // No preparation is needed over USB, so the command is reported ready at once.
        callback.onDone();
    }

    /**
     * skipResponse comes from the message's no-reply flag and is passed straight to the task.
     */
    private void startWriteTask(final byte[] data, Boolean skipResponse, DataCallback listener) {
        dataListener = listener;

        // Results go through the dataListener field, so they reach the listener of the most recent
        // startWriteTask call.
        writeTask = new SerialExchangeTask(serialPort, data, skipResponse, new SerialExchangeTask.ExchangeCallback() {
            @Override
            public void onResponse(RawResponseMessage data) {
                dataListener.onResponse(data);
            }

            @Override
            public void onError(Exception e) {
                dataListener.onError(e);
            }
        });

        writeTask.execute();
    }

    @Override
    public void transmit(String command, CommandCallback callback) {
        // Not used by this adapter
    }

    @Override
    public void sendMessage(OutgoingMessage message, ResponseListener callback) {
        writeCallback = callback;

        byte[] header;

        // A payload of up to 0x3f bytes puts its length into the low six bits of the first byte; a
        // longer one gets 0x80 there and a fourth length byte. The third byte is always 0xf1.
        // Example: 2 bytes to address 0x12 give 0x82 0x12 0xf1, and 64 bytes give 0x80 0x12 0xf1
        // 0x40.
        if(message.getPayload().length > 0x3f) {
            header = new byte[] {
                (byte) 0x80,
                (byte) message.getAddress(),
                (byte) 0xf1,
                (byte) message.getPayload().length
            };
        } else {
            header = new byte[] {
                (byte) (0x80 | message.getPayload().length),
                (byte) message.getAddress(),
                (byte) 0xf1
            };
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(header);
            outputStream.write(message.getPayload());
        } catch (IOException e) {
            writeCallback.onFailure(new Exception("Message could not be assembled."));
        }

        // onResponse goes to writeCallback, which a later sendMessage replaces, while onError uses
        // the callback passed to this call.
        startWriteTask(outputStream.toByteArray(), message.isNoReply(), new DataCallback() {
            @Override
            public void onResponse(RawResponseMessage data) {
                writeCallback.onResponse(data);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Attach and detach broadcasts also reach this receiver but cause no action.
            if(intent.getAction().equals(USB_PERMISSION_ACTION)) {
                // The receiver removes itself before retrying; connect registers it again if
                // permission is still missing.
                UsbElmAdapter.this.context.unregisterReceiver(permissionReceiver);

                if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // Retried with a null device, which connect never reads, plus the stored
                    // sequence and callback.
                    connect(null, initSequence, connectCallback);
                } else {
                    // disconnect tries to unregister the receiver again; the
                    // IllegalArgumentException this raises is caught there.
                    disconnect();
                    connectCallback.onConnectionTerminated();
                }
            }
        }
    };

    public interface DataCallback {
        void onResponse(RawResponseMessage data);
        void onError(Exception e);
    }
}
