/*
 * Connects to a bonded Bluetooth device over an RFCOMM socket and exchanges text commands with it.
 * connect checks the runtime permission and picks the device, using the only bonded one or handing
 * the list to the chooser. It then opens the socket on a single worker thread and runs the base
 * class initialize on the main thread. transmit queues each write-and-read on the same worker, so
 * commands never overlap, and posts every result back to the main thread, where the base class
 * chains its next step.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.core.response.ResponseParser;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.exceptions.BluetoothInterfaceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Classic-Bluetooth ELM327 adapter: a paired adapter reached over an RFCOMM socket (serial port
 * profile), spoken to through the ELM text path. With several paired devices the user picks one.
 */
public class BluetoothAdapter extends AdapterConnection {
    /**
     * Service UUID that the RFCOMM socket asks the remote device for.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Socket connect, writes and reads run one after another off the main thread
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written on the worker thread and read by disconnect and transmit; volatile makes the new
     * socket visible across threads.
     */
    protected volatile BluetoothSocket socket;

    public BluetoothAdapter(Context context) {
        super(context);
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        this.initSequence = initSequence;

        // From API level S, opening the link needs the BLUETOOTH_CONNECT runtime permission;
        // without it the attempt ends at once with MISSING_PERMISSION and no socket is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            callback.onConnectionError(new BluetoothInterfaceException("Bluetooth permission missing", BluetoothInterfaceException.MISSING_PERMISSION));
            return;
        }

        if (device == null) {
            android.bluetooth.BluetoothAdapter bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // A device without Bluetooth gives a null adapter, which is treated like having no
            // bonded devices.
            ArrayList<BluetoothDevice> devices = bluetooth == null ? new ArrayList<>() : new ArrayList<>(bluetooth.getBondedDevices());

            if (devices.isEmpty()) {
                callback.onConnectionError(new BluetoothInterfaceException("No paired Bluetooth device", BluetoothInterfaceException.defaultType));
                return;
            }

            // The chooser connects again with the device picked
            if (devices.size() > 1) {
                callback.showConnectOptions();
                callback.showDeviceChooser(devices);
                return;
            }

            // Exactly one bonded device is used without asking the user.
            device = devices.get(0);
        }

        // Copied into a final local because the worker lambda can't capture the reassigned
        // parameter.
        BluetoothDevice target = device;

        worker.execute(() -> {
            try {
                BluetoothSocket newSocket = target.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                // connect blocks until the link is up or fails, which is why it runs on the worker
                // and not the main thread.
                newSocket.connect();
                socket = newSocket;
            } catch (IOException e) {
                Timber.e("Bluetooth connection failed: %s", e.getMessage());
                mainHandler.post(() -> callback.onConnectionError(e));
                return;
            }

            // initialize is posted to the main thread so the whole init chain starts there; its
            // success is what reports the adapter as checked.
            mainHandler.post(() -> initialize(new InitCallback() {
                @Override
                public void onSuccess() {
                    callback.onAdapterChecked();
                }

                @Override
                public void onError(Exception e) {
                    callback.onConnectionFailed(e);
                }
            }));
        });
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Nothing to do here
        }
    }

    @Override
    public void transmit(String command, CommandCallback callback) {
        Timber.e("Sending: %s", command);

        worker.execute(() -> {
            StringBuilder reply = new StringBuilder();

            try {
                OutputStream output = socket.getOutputStream();
                output.write((command + "\r").getBytes(StandardCharsets.US_ASCII));
                output.flush();

                // The adapter ends each reply with its prompt
                InputStream input = socket.getInputStream();
                // Reads byte by byte up to the prompt character, which is dropped; end of stream
                // before it counts as a closed connection. Each byte becomes one char, matching
                // the ASCII written above.
                for (int c = input.read(); c != '>'; c = input.read()) {
                    if (c == -1) {
                        throw new IOException("Connection closed");
                    }
                    reply.append((char) c);
                }
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(e));
                return;
            }

            // ResponseParser works on the raw text while still on the worker, before the result is
            // posted.
            String response = new ResponseParser(reply.toString()).getResponse();

            mainHandler.post(() -> {
                Timber.e("Received: %s", response);

                // An adapter error text arrives as a normal reply, so it is turned into onError
                // here; callers then stop their chain just as for an I/O failure.
                if (AdapterErrorChecker.isErrorResponse(response)) {
                    callback.onError(new AdapterException("Received adapter error response."));
                } else {
                    callback.onResponse(response);
                }
            });
        });
    }

    @Override
    public boolean isBluetooth() {
        return true;
    }

    @Override
    public boolean isSerial() {
        return true;
    }
}
