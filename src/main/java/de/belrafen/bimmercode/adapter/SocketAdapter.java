package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;

import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.communication.adapter.exceptions.MHDAdapterInvalidEchoException;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.communication.command.Command;
import de.belrafen.bimmercode.communication.command.DoneCallback;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.RawResponseMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketAdapter extends AdapterConnection {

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
    protected MessageCallback messageCallback;

    protected Boolean echoExpected = true;

    public SocketAdapter(Context context) {
        super(context);
    }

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

    private void startSend(byte[] payload, Boolean expectsResponse, Boolean expectsEcho, final ResponseListener callback){
        responseListener = callback;
        sendTask = new SendMessageTask(payload, expectsResponse, expectsEcho, output, input, new SendMessageTask.SendListener() {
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

    public void onSocketConnected(Socket socket){
        this.socket = socket;
        try {
            output = new DataOutputStream(this.socket.getOutputStream());
            input = new DataInputStream(this.socket.getInputStream());
        }
        catch (IOException e){
            connectCallback.onError(e);
            return;
        }
        init(new InitCallback() {
            @Override
            public void onReady() {
                connectCallback.onConnected();
            }

            @Override
            public void onError(Exception e) {
                connectCallback.onError(e);
            }
        });
    }

    @Override
    protected void init(final InitCallback callback) {
        sendRequest(new OutgoingMessage((byte) 0xf1, new byte[] { 0x00, 0x00 }, false), new MessageCallback() {
            @Override
            public void onResult(ResponseMessage response) {
                callback.onReady();
            }

            @Override
            public void onError(Exception e) {
                callback.onReady();
            }
        });
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        echoExpected = true;
        connectCallback = callback;
        sequence = initSequence;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()){
            Timber.e("WiFi disabled");
            connectCallback.onFailed(new ConnectionException(ConnectionException.ErrorType.WIFI_DISABLED));
            return;
        }
        connectTask = new SocketConnectTask(new SocketConnectTask.ConnectListener() {
            @Override
            public void onConnected(Socket socket) {
                onSocketConnected(socket);
            }

            @Override
            public void onError(Exception e) {
                connectCallback.onError(new ConnectionException(ConnectionException.ErrorType.WIFI_CONNECTION_ERROR,e.getMessage()));
            }
        });
        connectTask.execute();
    }

    @Override
    public void disconnect() {
        cancelAll();
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void sendCommand(Command command, DoneCallback callback) {
        callback.onDone();
    }

    @Override
    public void sendText(String text, CommandCallback callback) {

    }

    @Override
    public void sendRequest(final OutgoingMessage request, final MessageCallback callback) {
        messageCallback = callback;
        byte[] header = null;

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
            messageCallback.onError(new Exception("Message could not be assembled."));
        }

        // Send message
        startSend(stream.toByteArray(), request.isExpectsResponse(), echoExpected, new ResponseListener() {
            @Override
            public void onResult(RawResponseMessage response) {
                messageCallback.onResult(response);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof MHDAdapterInvalidEchoException && echoExpected) {
                    echoExpected = false;
                    sendRequest(request, callback);
                }
                else {
                    callback.onError(e);
                }
            }

        });
    }

    @Override
    public boolean usesBluetooth() {
        return false;
    }

    @Override
    public boolean usesSocket() {
        return true;
    }
}
