/*
 * Opens a TCP socket on a background thread, trying the primary address and then the fallback,
 * each with a 3-second connect timeout. The connected socket or the error is handed to a
 * ConnectListener on the main thread.
 */
package de.belrafen.bimmercode.adapter;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketConnectTask extends AsyncTask{

    public interface ConnectListener{
        void onError(Exception error);
        void onConnected(Socket socket);
    }

    private Exception error;

    private Socket socket;
    private SocketAddress primary;
    private SocketAddress fallback;
    private ConnectListener listener;

    public SocketConnectTask(SocketAddress primary, SocketAddress fallback, ConnectListener listener){
        this.primary = primary;
        this.fallback = fallback;
        this.listener = listener;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(error != null){
            listener.onError(error);
        }
        else{
            listener.onConnected(socket);
        }
    }

    @Override
    public Object doInBackground(Object[] objects) {
        Socket socket = new Socket();
        try{
            socket.connect(primary,3000);
        }
        catch(IOException e){
            try {
                socket.close();
            }
            catch(IOException e2){
            }
            // A Java socket cannot connect again after close, so the fallback gets a new one.
            socket = new Socket();
            try{
                // Fall back to the second address
                socket.connect(fallback,3000);
            }
            catch (IOException ex){
                try {
                    socket.close();
                }
                catch (IOException ex2){
                }
                // When both attempts fail, the primary address's exception is reported and the
                // fallback's exception is dropped.
                error = e;
                return null;
            }
        }
        this.socket = socket;
        return socket;
    }
}
