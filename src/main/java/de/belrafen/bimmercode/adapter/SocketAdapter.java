/*
 * Connects to a WiFi adapter over TCP and sends each message through its own SendMessageTask,
 * which shares the socket's streams. connect checks that WiFi is on, chooses the addresses and
 * starts a SocketConnectTask. On success, onSocketConnected wraps the socket streams and runs
 * initialize, whose outcome goes to connectCallback. sendMessage builds the frame header and hands
 * the bytes to startSend. If the adapter does not echo as expected, echo checking is switched off
 * and the message is sent again. The listener fields hold only the latest call's callback, so
 * messages must be sent one at a time.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.communication.adapter.exceptions.MHDAdapterInvalidEchoException;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.command.Command;
import de.belrafen.bimmercode.core.command.DoneCallback;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.RawResponseMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketAdapter extends AdapterConnection {

    /**
     * Listener at the SendMessageTask level, separate from AdapterConnection.ResponseListener,
     * which callers of sendMessage use.
     */
    public interface ResponseListener{

        void onError(Exception e);

        void onResult(RawResponseMessage response);

    }

    protected SocketConnectTask connectTask;
    protected SendMessageTask sendTask;
    protected ResponseListener responseListener;

    protected Socket socket;

    protected DataOutputStream output;
    protected DataInputStream input;

    protected ConnectionCallback connectCallback;
    protected AdapterConnection.ResponseListener messageCallback;

    /**
     * Reset to true on every connect. It becomes false after the first invalid echo and stays
     * false for later messages on that connection.
     */
    protected Boolean echoExpected = true;

    public SocketAdapter(Context context) {
        super(context);
    }

    /**
     * Cancels running tasks with interruption, then closes the output, the input and the socket in
     * that order, ignoring close errors. The fields keep their references afterwards.
     */
    private void cancelAll(){
        if(sendTask != null){
            sendTask.cancel(true);
        }
        if(connectTask != null){
            connectTask.cancel(true);
        }
        if(output != null){
            try {
                output.close();
            }
            catch(IOException e){
            }
        }
        if(input != null){
            try {
                input.close();
            }
            catch (IOException e){
            }
        }
        if(socket != null){
            try {
                socket.close();
            }
            catch (IOException e){
            }
        }
    }

    /**
     * The task's listener reads responseListener only when it finishes, so a second call before
     * then would redirect the first task's result.
     */
    private void startSend(byte[] payload, Boolean noReply, Boolean expectsEcho, final ResponseListener callback){
        responseListener = callback;
        sendTask = new SendMessageTask(payload, noReply, expectsEcho, output, input, new SendMessageTask.SendListener() {
            @Override
            public void onResult(RawResponseMessage response) {
                responseListener.onResult(response);
            }

            @Override
            public void onError(Exception e) {
                responseListener.onError(e);
            }
        });
        sendTask.execute();
    }

    /**
     * Called on the main thread by the connect task's listener. If the streams cannot be obtained,
     * the error is reported and initialize is not run.
     */
    public void onSocketConnected(Socket socket){
        this.socket = socket;
        try {
            output = new DataOutputStream(this.socket.getOutputStream());
            input = new DataInputStream(this.socket.getInputStream());
        }
        catch (IOException e){
            connectCallback.onConnectionError(e);
            return;
        }
        initialize(new InitCallback() {
            @Override
            public void onSuccess() {
                connectCallback.onAdapterChecked();
            }

            @Override
            public void onError(Exception e) {
                connectCallback.onConnectionError(e);
            }
        });
    }

    @Override
    protected void initialize(final InitCallback callback) {
        // Sends a 2-byte payload to address f1 and waits for a reply. Both a reply and a failure
        // call onSuccess, so initialize always ends in onSuccess.
        sendMessage(new OutgoingMessage((byte) 0xf1, new byte[] { 0x00, 0x00 }, false), new AdapterConnection.ResponseListener() {
            @Override
            public void onResponse(ResponseMessage response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        // Each new connection starts by expecting an echo again.
        echoExpected = true;
        connectCallback = callback;
        this.initSequence = initSequence;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With WiFi off, no socket is attempted, and the failure goes to onConnectionFailed rather
        // than onConnectionError.
        if(!wifiManager.isWifiEnabled()){
            Timber.e("WiFi disabled");
            connectCallback.onConnectionFailed(new ConnectionException(ConnectionException.ErrorType.WIFI_DISABLED));
            return;
        }
        // A set address (host:port) replaces the two usual adapter addresses
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.wifi_adapter_address), null);
        // A stored value is read as host:port and used for both attempts, so the same address is
        // tried twice. With no stored value, two built-in addresses serve as primary and fallback.
        InetSocketAddress primary = address == null ? new InetSocketAddress("192.168.4.1", 23) : new InetSocketAddress(address.split(":")[0], Integer.parseInt(address.split(":")[1]));
        connectTask = new SocketConnectTask(primary, address == null ? new InetSocketAddress("192.168.0.10", 35000) : primary, new SocketConnectTask.ConnectListener() {
            @Override
            public void onConnected(Socket socket) {
                onSocketConnected(socket);
            }

            @Override
            public void onError(Exception e) {
                // Only the message of the original exception is kept in the ConnectionException.
                connectCallback.onConnectionError(new ConnectionException(ConnectionException.ErrorType.WIFI_CONNECTION_ERROR,e.getMessage()));
            }
        });
        connectTask.execute();
    }

    @Override
    public void disconnect() {
        cancelAll();
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void prepareCommand(Command command, DoneCallback callback) {
        // No preparation is needed, so the callback runs at once.
        callback.onDone();
    }

    @Override
    public void transmit(String text, CommandCallback callback) {

    }

    @Override
    public void sendMessage(final OutgoingMessage request, final AdapterConnection.ResponseListener callback) {
        messageCallback = callback;
        byte[] header = null;

        // A length over 63 does not fit the six length bits, so the first byte is 0x80 and the
        // length goes into a fourth byte. Otherwise the length is ORed into the first byte. For
        // example, 5 bytes give 85 addr f1, and 100 bytes give 80 addr f1 64.
        if(request.getPayload().length > 63){
            header = new byte[] {(byte)(0x80),request.getAddress(),(byte)0xf1,(byte)request.getPayload().length};
        }
        else {
            header = new byte[] {(byte)(0x80 | request.getPayload().length),request.getAddress(),(byte)0xf1};
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(header);
            stream.write(request.getPayload());
        }
        catch (IOException e){
            messageCallback.onFailure(new Exception("Message could not be assembled."));
        }

        // Send message
        startSend(stream.toByteArray(), request.isNoReply(), echoExpected, new ResponseListener() {
            @Override
            public void onResult(RawResponseMessage response) {
                messageCallback.onResponse(response);
            }

            @Override
            public void onError(Exception e) {
                // On the first invalid echo, echoExpected is cleared and the same request is
                // resent with the original callback. With echo checking off, later errors go
                // straight to callback.onFailure.
                if (e instanceof MHDAdapterInvalidEchoException && echoExpected) {
                    echoExpected = false;
                    sendMessage(request, callback);
                }
                else {
                    callback.onFailure(e);
                }
            }

        });
    }

    @Override
    public boolean isBluetooth() {
        return false;
    }

    @Override
    public boolean isWifi() {
        return true;
    }
}
