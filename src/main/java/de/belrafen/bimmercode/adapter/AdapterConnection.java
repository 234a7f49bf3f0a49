package de.belrafen.bimmercode.adapter;

import android.content.Context;

import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

/**
 * The connection to the OBD adapter that every adapter kind extends: it sends a diagnostic request
 * to a control unit and hands on the reply.
 */
public abstract class AdapterConnection {
    protected Context context;

    public AdapterConnection(Context context) {
        this.context = context;
    }

    public abstract void sendMessage(OutgoingMessage message, ResponseListener listener);

    public abstract void disconnect();

    public interface ResponseListener {
        void onResponse(ResponseMessage response);

        void onFailure(Exception e);
    }
}
