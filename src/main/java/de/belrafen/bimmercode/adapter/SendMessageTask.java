/*
 * Writes one raw request followed by a one-byte checksum to a stream. It can then read back an
 * echo of the sent bytes and check it, and finally reads and verifies a reply frame, all on a
 * background thread, reporting to a SendListener on the main thread. A reply has a 3-byte header
 * whose first byte carries format bits and a short length, an optional length byte, the data and a
 * checksum. readBytes takes exact counts from a buffer that keeps surplus bytes, so an echo and a
 * reply arriving together are split correctly. Failures go into error with a null return, and
 * onPostExecute chooses the callback from error alone.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.os.AsyncTask;

import de.belrafen.bimmercode.communication.adapter.exceptions.MHDAdapterInvalidEchoException;
import de.belrafen.bimmercode.frame.RawResponseMessage;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SendMessageTask extends AsyncTask{

    public interface SendListener{
        void onError(Exception e);
        void onResult(RawResponseMessage message);
    }

    private DataOutputStream output;
    private DataInputStream input;
    /**
     * Must already contain the frame header, because doInBackground takes request[1] as the
     * address a reply has to come from.
     */
    private byte[] request;

    private SendListener listener;
    /**
     * Null on success. A null result with no error, as for noReply, reaches onResult(null).
     */
    private Exception error;

    private ByteArrayOutputStream buffer;

    /**
     * Both are unboxed in doInBackground, so a null value there throws NullPointerException.
     */
    private Boolean echoExpected;
    private Boolean noReply;

    public SendMessageTask(byte[] request, Boolean noReply,Boolean expectsEcho, DataOutputStream output, DataInputStream input, SendListener listener){
        this.request = request;
        this.noReply = noReply;
        this.output = output;
        this.input = input;
        this.listener = listener;
        echoExpected = expectsEcho;
    }

    private boolean hasBufferedBytes(int number){
        if(buffer.size() >= number){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Adds all bytes, wrapping within a byte, so the result is the sum mod 256. For example, 81 12
     * f1 3e sums to 0x1c2, giving c2. An empty array gives 0.
     */
    private byte checksum(byte[] message){
        byte result = 0;
        for(int i = 0; i < message.length; i++){
            result += message[i];
        }
        return result;
    }

    /**
     * Returns the first number bytes and rebuilds buffer from the remainder, so leftover bytes
     * from one read serve the next call. Throws IOException if fewer are held.
     */
    private byte[] takeBufferedBytes(int number) throws IOException{
        if(buffer.size() >= number){
            byte[] bytes = Arrays.copyOfRange(buffer.toByteArray(),0,number);
            byte[] remaining = Arrays.copyOfRange(buffer.toByteArray(),number,buffer.size());
            buffer = new ByteArrayOutputStream();
            buffer.write(remaining);
            return bytes;
        }
        else{
            throw new IOException();
        }
    }

    /**
     * Discards incoming bytes for the full five seconds whether or not anything arrives. Read
     * errors are ignored, and buffer is left as it is.
     */
    private void flushInput(){
        Timber.e("Flushing");
        long startTime = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();
        while(currentTime - startTime < 5000){
            currentTime = System.currentTimeMillis();
            try {
                if (input.available() > 0) {
                    input.read(new byte[1024*4]); // Read garbage
                }
            }
            catch (IOException e){
            }
        }

    }
    /**
     * Reads and validates one reply frame for address. Returns null with error set on any failure.
     */
    private RawResponseMessage readResponse(byte address,int timeout){

        ByteArrayOutputStream message = new ByteArrayOutputStream();

        // Only the header uses the passed timeout. The length byte and the body use a fixed 2000
        // ms.
        byte[] header = readBytes(3,timeout);

        if(header == null){
            Timber.e("No header");
            Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(buffer.toByteArray()));
            error = new Exception("Header could not be received.");
            return null;
        }

        try {
            message.write(header);
        }
        catch(IOException e){
            error = e;
            return null;
        }

        // The top two bits of the first byte must be 10. For example, 0x83 passes, while 0xc3 and
        // 0x03 fail.
        if ((header[0] & 0xC0) != 0x80) {
            Timber.e("Invalid header length");
            Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(header));
            error = new Exception("Invalid header length");
            return null;
        }
        if (header[1] != (byte)0xf1) {
            Timber.e("Invalid header target address");
            Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(header));
            error = new Exception("Invalid header target address");
            return null;
        }
        // An address of 0xdf accepts a reply from any source.
        if ((header[2] != address) && (address != (byte)0xdf)) {
            Timber.e("Invalid header source address");
            Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(header));
            error = new Exception("Invalid header source address");
            return null;
        }

        int length;
        // Low six bits of zero mean the length follows in its own byte (0 to 255). Otherwise those
        // bits are the length (1 to 63). For example, 0x83 means 3 bytes, and 0x80 followed by
        // 0x64 means 100.
        if((header[0] & 0x3f) == 0) {
            // Expect length byte
            byte[] lengthBytes = readBytes(1, 2000);
            if (lengthBytes == null) {
                Timber.e("No length byte received");
                Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(header));
                error = new Exception("No length byte received");
                return null;
            }
            try {
                message.write(lengthBytes);
            }
            catch(IOException e){
                error = e;
                return null;
            }
            length = lengthBytes[0] & 0xff;
        }
        else{
            length = (header[0] & 0x3f);
        }

        // The data bytes plus one trailing checksum byte are read in a single call.
        byte[] messageBytes = readBytes(length + 1, 2000); // 1 byte checksum

        if (messageBytes == null) {
            Timber.e("No message received");
            Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(header));
            error = new Exception("No message received");
            return null;
        }

        try {
            message.write(messageBytes);
        }
        catch(IOException e){
            error = new Exception("No message received");
            return null;
        }

        // The checksum covers everything read before it: the header, the length byte if present,
        // and the data.
        byte[] messageWithoutChecksum = Arrays.copyOfRange(message.toByteArray(),0,message.size() - 1);

        // The response object gets the data only, without the header, length byte or checksum.
        byte[] data = Arrays.copyOfRange(messageBytes,0,messageBytes.length - 1);


        if(messageBytes[messageBytes.length - 1] != checksum(messageWithoutChecksum)){
            Timber.e("Invalid checksum");
            error = new Exception("Invalid checksum\"");
            return null;
        }

        Timber.e("Received: " + AdapterErrorChecker.bytesToHex(message.toByteArray()));

        RawResponseMessage response = new RawResponseMessage(data);

        // For 0xdf, the first valid reply is returned after a five-second flush, with no re-read
        // on 0x78.
        if(address == (byte)0xdf){
            flushInput();
            return response;
        }
        else {
            // This is true only for a negative reply whose third byte is 0x78. Another frame is
            // then read with a 7000 ms header timeout, repeating for each such reply.
            if (response.isNegativeResponse() && (!response.isNegativeResponse() || response.getThirdByte() == 0x78)) {
                // Continue reading with extended timeout
                return readResponse(address, 7000);
            } else {
                return response;
            }
        }
    }
    /**
     * Returns exactly number bytes, from buffer first, otherwise by busy-polling input.available()
     * and appending chunks of up to 4096 bytes. It gives up once timeout ms have passed since the
     * call, returning null with error set. Surplus bytes stay in buffer.
     */
    private byte[] readBytes(int number, int timeout){
        if(hasBufferedBytes(number)){
            try {
                return takeBufferedBytes(number);
            }
            catch (IOException e){
                error = e;
                return null;
            }
        }
        // Receive response
        long startTime = System.currentTimeMillis();
        long currentTime;
        while (buffer.size() < number) {
            currentTime = System.currentTimeMillis();
            if ((currentTime - startTime) > timeout) {
                Timber.e("Timed out reading");
                error = new Exception("Timed out reading message");
                return null;
            }
            try {
                if (input.available() == 0) {
                    continue;
                }
                byte[] data = new byte[1024 * 4];
                int bytesRead = 0;
                try {
                    bytesRead = input.read(data);
                }
                catch (IOException e){
                    error = e;
                    return null;
                }
                if (bytesRead != 0) {
                    try {
                        buffer.write(Arrays.copyOfRange(data, 0, bytesRead));
                        if(hasBufferedBytes(number)){
                            try {
                                return takeBufferedBytes(number);
                            }
                            catch (IOException e){
                                error = e;
                                return null;
                            }
                        }
                        continue;
                    } catch (IOException e) {
                        error = e;
                        return null;
                    }
                }
            } catch (IOException e) {
                // Availability check failed, keep polling
            }
        }
        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The frame on the wire is the request followed by its checksum. For example, 81 12 f1 3e
        // is sent as 81 12 f1 3e c2.
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            message.write(request);
            message.write(checksum(request));
        }
        catch (IOException e){
            error = e;
            return null;
        }
        byte[] data = message.toByteArray();
        Timber.e("Sending: " + AdapterErrorChecker.bytesToHex(data));
        try{
            output.write(data);
        }
        catch (IOException e){
            error = e;
            return null;
        }

        // Created only after the write, and it must exist before any readBytes call.
        buffer = new ByteArrayOutputStream();

        if(echoExpected){
            // Read echo
            byte[] echo = readBytes(data.length,1000);
            // readBytes has already set the timeout error here.
            if(echo == null){
                Timber.e("No echo");
                Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(buffer.toByteArray()));
                return null;
            }
            for (int i = 0; i < request.length; i++) {
                if(request[i] != echo[i]){
                    Timber.e("Invalid echo: " + AdapterErrorChecker.bytesToHex(echo));
                    Timber.e("Received data: " + AdapterErrorChecker.bytesToHex(buffer.toByteArray()));
                    // SocketAdapter reacts to this exception type by resending with echo checking
                    // off.
                    error = new MHDAdapterInvalidEchoException("Message echo invalid");
                    return null;
                }
            }
            Timber.e("Received echo: " + AdapterErrorChecker.bytesToHex(echo));
        }
        // With noReply, null is returned with no error, so the listener gets onResult(null).
        // Otherwise the reply is read with a 2000 ms header timeout.
        if(noReply){
            return null;
        }
        else{
            // Read response
            return readResponse(request[1],2000);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        if(error != null){
            listener.onError(error);
        }
        else{
            listener.onResult((RawResponseMessage)result);
        }
    }
}
