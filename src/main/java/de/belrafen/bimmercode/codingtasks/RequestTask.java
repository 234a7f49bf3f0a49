/*
 * Sends one request through the adapter connection and turns the reply into onSuccess or onError
 * on the given listener. Subclasses fix the request bytes and echo length in their constructors,
 * while WriteCodingTask calls send directly for each block. remainingSeconds is the shared
 * estimate behind the progress reports.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

/**
 * One diagnostic request to one control unit. It succeeds on the positive reply: the request's
 * service id + 0x40, followed by the echoLength bytes that follow the service id in the request.
 */
public class RequestTask {
    private final AdapterConnection connection;
    private final byte target;
    private final byte[] request;
    private final int echoLength;

    public RequestTask(AdapterConnection connection, byte target, byte[] request, int echoLength) {
        this.connection = connection;
        this.target = target;
        this.request = request;
        this.echoLength = echoLength;
    }

    public void execute(TaskListener listener) {
        send(request, echoLength, listener);
    }

    protected void send(final byte[] request, final int echoLength, final TaskListener listener) {
        connection.sendMessage(new OutgoingMessage(target, request), new AdapterConnection.ResponseListener() {
            @Override
            public void onResponse(ResponseMessage response) {
                byte[] data = response.getData();
                // A length above echoLength guarantees that indices 0..echoLength exist. Example:
                // request 31 01 0F 01 with echo 3 needs at least the four bytes 71 01 0F 01. A
                // negative reply 7F 31 .. fails at the first byte.
                boolean positive = data.length > echoLength && data[0] == (byte) (request[0] + 0x40);

                for (int i = 1; positive && i <= echoLength; i++) {
                    positive = data[i] == request[i];
                }

                if (!positive) {
                    // The message names the target, the request and the reply in hex.
                    listener.onError(new AdapterException(String.format("No positive response from %02X to %s: %s",
                            target, AdapterErrorChecker.bytesToHex(request), AdapterErrorChecker.bytesToHex(data))));
                    return;
                }

                listener.onSuccess(new TaskResult(response));
            }

            @Override
            public void onFailure(Exception e) {
                // Adapter failures are passed on unchanged.
                listener.onError(e);
            }
        });
    }

    /**
     * The seconds left for total - done units at the pace of the done units since startTime.
     */
    static double remainingSeconds(long startTime, int done, int total) {
        // Example: 10 s elapsed for 4 of 20 units gives 10 / 4 * 16 = 40 s. The callers here pass
        // done starting from 1, never 0.
        return (System.currentTimeMillis() - startTime) / 1000.0 / done * (total - done);
    }
}
