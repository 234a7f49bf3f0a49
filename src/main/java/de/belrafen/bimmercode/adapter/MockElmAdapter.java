/*
 * Answers adapter commands without hardware. Replies are looked up in a JSON map read from an app
 * asset, keyed by target address and command. transmit answers each command asynchronously after a
 * short delay. It gives fixed answers for AT commands and looks up all others, then runs the
 * result through the same adapter error check as a real reply. connect only stores the init
 * sequence and reports the adapter as checked.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

public class MockElmAdapter extends AdapterConnection {
    /**
     * Maps keys such as "{12}22 F1 90" to reply strings; it stays null if the asset cannot be read
     * or parsed.
     */
    protected Map<String, String> responses;
    private int responseDelayMs = 10;

    public MockElmAdapter(Context c, String responseFileName) {
        super(c);

        try {
            InputStream responseInputStream = App.getInstance().getContext().getAssets().open(responseFileName);

            InputStreamReader streamReader = new InputStreamReader(responseInputStream, "UTF-8");
            JsonReader jsonReader = new JsonReader(streamReader);

            Gson parser = (new GsonBuilder()).create();
            Type type = new TypeToken<Map<String, String>>() {}.getType();

            this.responses = parser.fromJson(jsonReader, type);

            // Closing the reader also closes the asset stream beneath it.
            streamReader.close();
        } catch (IOException e) {
            // Ignored; the responses stay unset
        }
    }

    @Override
    public boolean isWifi() {
        return false;
    }

    @Override
    public boolean isSerial() {
        return true;
    }

    @Override
    public void transmit(String command, CommandCallback callback) {
        // isBluetooth always returns true here, so this branch only matters for subclasses that
        // override it.
        if(!isBluetooth()) {
            callback.onError(new AdapterException("Not connected"));

            return;
        }

        Timber.e("Sending: %s", command.toUpperCase());

        // Handler() binds to the calling thread's Looper, so the reply is delivered on that thread
        // about responseDelayMs (10 ms) later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String response;
                // Example: target address 0x12 and command "22 f1 90" give the key "{12}22 F1 90";
                // %02x pads the address to two hex digits, and the whole key is upper-cased.
                String responseKey = String.format(Locale.getDefault(), "{%02x}%s", getTargetAddress(), command).toUpperCase();

                // ATZ gets the fixed version banner, and any other command starting with AT gets
                // OK; they are checked in that order.
                if(command.equals("ATZ")) {
                    response = "ELM327 v1.5";
                } else if (command.substring(0, 2).equals("AT")) {
                    response = "OK";
                } else {
                    if(responses.get(responseKey) != null) {
                        response = responses.get(responseKey);
                    } else {
                        // Commands not in the map that contain " 0" get an empty reply, and all
                        // others get NO DATA, before both go through the error check below.
                        if(command.contains(" 0")) {
                            response = "";
                        } else {
                            response = "NO DATA";
                        }
                    }
                }

                Timber.e("Received: %s", response);

                // Check Adapter error
                if(AdapterErrorChecker.isErrorResponse(response)) {
                    AdapterException exception = new AdapterException("Received adapter error response.");
                    callback.onError(exception);

                    return;
                }

                callback.onResponse(response);

            }
        }, responseDelayMs);
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        // No connection is made; only the init sequence is stored in the inherited field.
        this.initSequence = initSequence;

        callback.onAdapterChecked();
    }

    @Override
    public void disconnect() {}

    @Override
    public boolean isBluetooth() {
        return true;
    }
}
