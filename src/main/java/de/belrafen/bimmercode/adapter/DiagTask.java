/*
 * Sends one request over a pair of streams as a length-prefixed frame, then reads back an
 * acknowledgement and a reply on a background thread, and reports the outcome to a DiagListener on
 * the main thread. doInBackground builds and writes the frame and checks the ack. readDiagResponse
 * then reads the reply frame. Both read through readBytes, which takes exact byte counts from a
 * buffer that keeps surplus bytes between reads, so an ack and a reply arriving in one read are
 * still split correctly. Every failure is stored in error and the step returns null. onPostExecute
 * chooses the callback from that field alone.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.os.AsyncTask;

import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.RawResponseMessage;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.exceptions.ENETAdapterException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DiagTask extends AsyncTask{

    public interface DiagListener{
        void onError(Exception e);
        void onResult(RawResponseMessage response);
    }

    /**
     * The ack timeout is used for the ack header and the ack payload. The response timeout is used
     * for the first reply header and for every reply body. The retry timeout is used for the
     * header of each reply that is read again after the 0x78 case below. All values are in
     * milliseconds.
     */
    private static int ackTimeoutMs = 1000;

    private static int responseTimeoutMs = 1000;

    private static int retryTimeoutMs = 7000;

    /**
     * Set by whichever step fails and left null on success. onPostExecute looks only at this
     * field, so a null result with no error reaches onResult(null), as happens for a request that
     * expects no reply.
     */
    private Exception error;

    private DataOutputStream output;
    private DataInputStream input;
    private OutgoingMessage request;

    private DiagListener listener;

    /**
     * Created in doInBackground only after the request is written. hasBufferedBytes,
     * takeBufferedBytes and readBytes dereference it, so none of them may run before that point.
     */
    private ByteArrayOutputStream buffer;

    public DiagTask(OutgoingMessage request, DataOutputStream output,DataInputStream input, DiagListener listener){
        this.request = request;
        this.output = output;
        this.input = input;
        this.listener = listener;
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
     * Returns the first number bytes and replaces buffer with a new stream holding the rest. For
     * example, with 12 bytes buffered, taking 8 returns those 8 and keeps 4 for the next call.
     * Throws IOException when fewer bytes are buffered, so callers check hasBufferedBytes first.
     */
    private byte[] takeBufferedBytes(int number) throws IOException {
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
     * Reads and discards whatever arrives for a fixed five seconds. It always takes the full five
     * seconds, even when nothing arrives, and it ignores read errors. Bytes already held in buffer
     * are not touched.
     */
    private void drainInput(){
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
     * Reads one reply frame: an 8-byte header within the passed timeout, then a body whose length
     * comes from the header. Returns null with error set when any check fails.
     */
    private RawResponseMessage readDiagResponse(OutgoingMessage request, int timeout){
        // Read header
        byte[] diagHeader = readBytes(8,timeout);
        if(diagHeader == null){
            error = new Exception("No diag message header received");
            return null;
        }
        if(diagHeader.length != 8){
            error = new Exception("Invalid diag message header");
            return null;
        }
        // Byte 5 must be 0x01 for a reply, while the ack uses 0x02. Byte 4 is not checked.
        if(diagHeader[5] != (byte)0x01){
            error = new Exception("Invalid diag message type");
            return null;
        }
        // For a broadcast request, a reply from any sender is accepted.
        if(diagHeader[6] != request.getAddress() && !request.isBroadcast()){
            error = new Exception("Invalid diag message sender");
            return null;
        }
        if(diagHeader[7] != (byte)0xf4){
            error = new Exception("Invalid diag message receiver");
            return null;
        }
        // Bytes 0 to 3 form a big-endian length that also counts bytes 6 and 7, hence the minus 2.
        // For example, 00 00 00 05 means 3 body bytes. A length field below 2 gives a negative
        // value and is rejected.
        int messageLength = ((diagHeader[0] & 0xff) << 24) + ((diagHeader[1] & 0xff) << 16) +((diagHeader[2] & 0xff) << 8) + (diagHeader[3] & 0xff) - 2;
        if(messageLength < 0){
            error = new Exception("Invalid diag message length");
            return null;
        }
        // The body is always read with responseTimeoutMs, whatever timeout was passed for the
        // header.
        byte[] data = readBytes(messageLength,responseTimeoutMs);
        if(data == null){
            error = new Exception("No diag message data");
            return null;
        }
        if(data.length != messageLength){
            error = new Exception("Invalid diag message length");
            return null;
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            message.write(diagHeader);
            message.write(data);
        }
        catch (IOException e){
            error = e;
            return null;
        }
        Timber.e("Received: " + AdapterErrorChecker.bytesToHex(message.toByteArray()));
        // Only the body goes into the response object. The header is used just for the log line
        // above.
        RawResponseMessage response = new RawResponseMessage(data);
        // A negative reply whose third byte is 0x78 is discarded, and another frame is read with
        // retryTimeoutMs. This repeats for each such reply, and each repeat waits up to 7000 ms
        // for its header.
        if(response.isNegativeResponse() && response.getThirdByte() == 0x78){
            // Continue reading with extended timeout
            return readDiagResponse(request,retryTimeoutMs);
        }
        else{
            if(request.isBroadcast()){
                // After a broadcast, the first valid reply is returned, and the stream is drained
                // for five seconds so that later replies are not left waiting for the next reader.
                drainInput();
            }
            return response;
        }
    }

    /**
     * Returns exactly number bytes. It serves them from buffer when enough are held. Otherwise it
     * polls input.available() in a loop with no sleep, appending each chunk of up to 4096 bytes,
     * until enough arrive or timeout ms pass since the call. Surplus bytes stay in buffer. On
     * timeout or a read failure it returns null with error set.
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
                // With nothing available, the loop spins straight back to the timeout check.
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
        // Fails before anything is written if the streams were never provided.
        if(input == null || output == null){
            error = new ENETAdapterException("Invalid state");
            return null;
        }
        byte[] payload = request.getPayload();
        // The length field counts the payload plus the two address bytes written after the type
        // bytes.
        int totalLength = payload.length + 2;

        ByteArrayOutputStream message =new ByteArrayOutputStream();
        try {
            // Frame layout: a 4-byte big-endian length, then 00 01, then f4 and the target
            // address, then the payload. For example, a 3-byte payload gives 00 00 00 05 00 01 f4
            // addr p0 p1 p2.
            message.write((totalLength >> (8 * 3)) & 0xff);
            message.write((totalLength >> (8 * 2)) & 0xff);
            message.write((totalLength >> 8) & 0xff);
            message.write(totalLength & 0xff);
            message.write((byte)0x00);
            message.write((byte)0x01);
            message.write((byte)0xf4);
            message.write(request.getAddress());
            message.write(payload);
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

        buffer = new ByteArrayOutputStream();

        // Read header
        byte[] header = readBytes(8,ackTimeoutMs);
        if(header == null){
            error = new ENETAdapterException("No ack message header received");
            return null;
        }

        // The ack must have type 0x02, with sender and receiver swapped relative to the request:
        // f4 as sender and the target as receiver.
        if(header[5] != (byte)0x02){
            error = new ENETAdapterException("Invalid ack message type");
            return null;
        }

        if(header[6] != (byte)0xf4){
            error = new ENETAdapterException("Invalid ack message sender");
            return null;
        }
        if(header[7] != request.getAddress()){
            error = new ENETAdapterException("Invalid ack message receiver");
            return null;
        }

        int messageLength = ((header[0] & 0xff) << 24) + ((header[1] & 0xff) << 16) +((header[2] & 0xff) << 8) + (header[3] & 0xff) - 2;
        // The ack payload may be shorter than the request payload but not longer. The byte
        // comparison below depends on this bound to stay inside payload.
        if(messageLength < 0 || messageLength > payload.length){
            error = new ENETAdapterException("Invalid ack message length");
            return null;
        }
        byte[] ackPayload = readBytes(messageLength,ackTimeoutMs);
        // readBytes has already set error here.
        if(ackPayload == null){
            return null;
        }
        // The ack payload must equal the start of the request payload. For example, an ack of 22
        // f1 passes for a request payload of 22 f1 90.
        for(int i = 0; i < ackPayload.length; i++){
            if(ackPayload[i] != payload[i]){
                error = new ENETAdapterException("Invalid ack message");
                return null;
            }
        }
        // No reply is read. The null result with no error reaches onResult(null).
        if(request.isNoReply()){
            return null;
        }

        RawResponseMessage response = readDiagResponse(request,responseTimeoutMs);
        if(response != null){
            return response;
        }

        // This replaces the more specific error that readDiagResponse stored.
        error = new Exception("No diag message received");
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs on the main thread. When error is null, the result is either a RawResponseMessage
        // or null.
        if(error != null){
            listener.onError(error);
        }
        else{
            listener.onResult((RawResponseMessage)result);
        }
    }
}
