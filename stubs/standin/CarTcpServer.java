package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a Wi-Fi OBD adapter (tests and runs only): a TCP server on 127.0.0.1 that speaks
 * SocketAdapter's BMW-FAST framing. It echoes each frame, then sends the car stand-in's reply.
 * Store getAddress() under the app's setting R.string.wifi_adapter_address to point the app at it.
 */
public class CarTcpServer implements Closeable {
    private final ServerSocket server;

    public CarTcpServer(Car car) throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());

        Thread thread = new Thread(() -> serve(car));
        thread.setDaemon(true);
        thread.start();
    }

    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Car car) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                DataInputStream input = new DataInputStream(client.getInputStream());
                OutputStream output = client.getOutputStream();

                for (byte[] frame = readFrame(input); frame != null; frame = readFrame(input)) {
                    output.write(frame);
                    byte[] reply = car.answerFrame(frame);
                    if (reply != null) {
                        output.write(reply);
                    }
                    output.flush();
                }
            } catch (IOException e) {
                // The app or close() ended the connection
            }
        }
    }

    /**
     * One frame with its checksum, or null at the end of the stream.
     */
    private static byte[] readFrame(DataInputStream input) throws IOException {
        int first = input.read();
        if (first == -1) {
            return null;
        }

        byte[] header = new byte[(first & 0x3F) == 0 ? 4 : 3];
        header[0] = (byte) first;
        input.readFully(header, 1, header.length - 1);

        int length = header.length == 4 ? header[3] & 0xFF : first & 0x3F;
        byte[] frame = new byte[header.length + length + 1];
        System.arraycopy(header, 0, frame, 0, header.length);
        input.readFully(frame, header.length, length + 1);

        return frame;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
