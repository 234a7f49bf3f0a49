/*
 * Sends one fixed request to the vehicle address through the adapter. It reports done one second
 * after any response arrives, or reports failure at once if sending fails.
 */
package de.belrafen.bimmercode.models;

import android.os.Handler;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

public class InitializationStep extends VehicleCodingTask {
    public InitializationStep(AdapterConnection adapter) {
        super(adapter);
    }

    @Override
    public void complete(final VehicleInterface.CompletionCallback callback) {
        OutgoingMessage message = new OutgoingMessage(VEHICLE_ADDRESS, new byte[]{(byte)0x31, (byte)0x01, (byte)0x10, (byte)0x31, (byte)0x07, (byte)0x07, (byte)0xD1});
        adapter.sendMessage(message, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception cause) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage response) {
                // new Handler() binds to the looper of the thread running this callback, so that
                // thread must have one. The response content is never checked.
                final Handler handler1 = new Handler();
                Runnable r1 = new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone();
                    }
                };
                // The Handler is not kept, so this delayed onDone cannot be cancelled from here.
                handler1.postDelayed(r1, 1000);
            }
        });
    }
}
