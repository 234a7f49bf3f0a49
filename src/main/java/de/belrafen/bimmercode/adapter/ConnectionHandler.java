/*
 * Turns numeric message codes posted by a worker thread into calls on a ConnectionListener, made
 * on the thread whose Looper this handler uses.
 */
package de.belrafen.bimmercode.adapter;

import android.os.Handler;
import android.os.Message;

public class ConnectionHandler extends Handler {
    private ConnectionListener listener;

    public ConnectionHandler(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any code not listed is dropped without a call. Code 2 expects a String in obj; any other
        // object makes the cast throw ClassCastException.
        switch(msg.what) {
            case -1:
                listener.onError();
                break;
            case 1:
                listener.onConnected();
                break;
            case 2:
                listener.onDataReceived((String) msg.obj);
                break;
            case 3:
                listener.onConnectionLost();
                break;
            case 4:
                listener.onConnectFailed();
                break;
        }
    }

    public interface ConnectionListener {
        void onError();
        void onConnected();
        void onConnectFailed();
        void onConnectionLost();
        void onDataReceived(String data);
    }
}
