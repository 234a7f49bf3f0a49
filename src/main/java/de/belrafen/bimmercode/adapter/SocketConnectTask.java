package de.belrafen.bimmercode.adapter;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketConnectTask extends AsyncTask{

    public interface ConnectListener{
        void onError(Exception error);
        void onConnected(Socket socket);
    }

    private Exception error;

    private Socket socket;
    private ConnectListener listener;

    public SocketConnectTask(ConnectListener listener){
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
            SocketAddress address = new InetSocketAddress("192.168.4.1",23);
            socket.connect(address,3000);
        }
        catch(IOException e){
            try {
                socket.close();
            }
            catch(IOException e2){
            }
            socket = new Socket();
            try{
                // Fall back to the second address
                SocketAddress address = new InetSocketAddress("192.168.0.10",35000);
                socket.connect(address,3000);
            }
            catch (IOException ex){
                try {
                    socket.close();
                }
                catch (IOException ex2){
                }
                error = e;
                return null;
            }
        }
        this.socket = socket;
        return socket;
    }
}
