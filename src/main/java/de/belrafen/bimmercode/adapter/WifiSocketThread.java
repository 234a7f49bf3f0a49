/*
 * Runs a TCP connection to a WiFi ELM adapter and reports events to a ConnectionHandler as numeric
 * codes: 1 connected, 2 data, 3 lost, 4 connect failed and -1 other error. run connects and
 * creates the writer. It then loops reading chunks until the socket fails or close() clears
 * running and closes it. send and close use the socket and writer that run sets up, so before run
 * has connected they do nothing.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.os.Message;
import android.os.StrictMode;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class WifiSocketThread implements Runnable {
    private static final String TAG = WifiSocketThread.class.getName();

    private Socket socket;
    private boolean running;
    private ConnectionHandler handler;
    private PrintWriter writer;

    /**
     * Creates a new thread to connect to ELM327 WiFi Adapter.
     */
    public WifiSocketThread(ConnectionHandler handler) {
        this.handler = handler;

        // Allow network requests on main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // This affects the thread that creates the object, not the thread that later executes
        // run().
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Closes the connection to the server.
     */
    public void close() {
        running = false;

        if(socket == null) {
            return;
        }

        try {
            if(writer != null) {
                writer.flush();
                writer.close();
            }

            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if connection is established; otherwise false
     */
    public boolean isConnected() {
        if(socket == null) {
            return false;
        }
        // Socket.isConnected stays true after the socket is closed, once it has connected.
        return socket.isConnected();
    }

    /**
     * Writes the given string to the socket
     */
    public void send(String message) {
        if(socket == null) {
            return;
        }
        if(!socket.isConnected()) {
            return;
        }

        if(writer == null) {
            return;
        }

        writer.write(message);
        writer.flush();
    }

    @Override
    public void run() {
        try {
            // Connect to socket (enable connection timeout)
            socket = new Socket();
            // The adapter's address and port are fixed; connecting gives up after 3 seconds with
            // SocketTimeoutException.
            socket.connect(new InetSocketAddress("192.168.0.10", 35000), 3 * 1000);

            running = true;

            // Created before the connected message, so a send() that reacts to it finds the writer.
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

            handler.sendEmptyMessage(1);

            // Create read buffer and stream
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;

            while(running) {
                // At end of stream, read returns -1; the write below then throws
                // IndexOutOfBoundsException, which is reported as code -1.
                len = socket.getInputStream().read(buffer);

                baos.write(buffer, 0, len);

                // Each chunk is passed on as it arrives, without looking for the end of a reply,
                // so one reply can arrive in several code 2 messages. The bytes are decoded with
                // the platform default charset.
                String received = new String(baos.toByteArray());

                Message msg = new Message();
                msg.obj = received;
                msg.what = 2;

                handler.sendMessage(msg);

                // Reset so that each message holds only the latest chunk.
                baos.reset();
            }

        } catch (ConnectException e) {
            // ConnectException is a SocketException, so it must be caught before it to be reported
            // as a failed connect.
            Timber.e("Connection failed (" + e.getMessage() + ")");
            handler.sendEmptyMessage(4);
        } catch (SocketException e) {
            Timber.e("Connection failed (" + e.getMessage() + ")");

            // A closed socket is not reported as a lost connection
            if(e.getMessage().contains("closed")) {
                return;
            }

            handler.sendEmptyMessage(3);
        } catch(SocketTimeoutException e) {
            // A connect timeout counts as a failed connect, as does a host that cannot be resolved
            // below.
            Timber.e("Connection failed (" + e.getMessage() + ")");
            handler.sendEmptyMessage(4);
        } catch (UnknownHostException e) {
            Timber.e("Connection failed (" + e.getMessage() + ")");
            handler.sendEmptyMessage(4);
        } catch (IndexOutOfBoundsException e) {
            handler.sendEmptyMessage(-1);
        } catch (IOException e) {
            Timber.e("Connection failed (" + e.getMessage() + ")");

            handler.sendEmptyMessage(-1);
        } finally {
            // Runs on every exit, including the closed-socket return above; closing a socket that
            // is already closed has no effect.
            if(socket != null) {
                try {
                    if(writer != null) {
                        writer.flush();
                        writer.close();
                    }

                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
