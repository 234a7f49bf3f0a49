/*
 * Base class for adapter links: subclasses supply connect, disconnect and transmit, and this class
 * builds setup and message sending on top of transmit through callbacks. initialize runs the init
 * sequence's commands one by one, each only after prepareCommand allows it. sendMessage first runs
 * the address commands when the target differs from the cached targetAddress, then sends the
 * frames one transmit at a time and parses the last reply. initSequence, which connect must set
 * before either method is used, and targetAddress, which initialize resets, are the state they
 * share.
 */
package de.belrafen.bimmercode.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.core.command.Command;
import de.belrafen.bimmercode.core.command.DoneCallback;
import de.belrafen.bimmercode.elm327.can.exceptions.ResponseMessageException;
import de.belrafen.bimmercode.frame.Frame;
import de.belrafen.bimmercode.frame.FrameKind;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to the OBD adapter that every adapter kind extends: it connects, sends a
 * diagnostic request to a control unit and hands on the reply.
 *
 * The ELM text path lives here, shared by the adapters that speak ELM327 text through transmit
 * (MockElmAdapter, BluetoothAdapter): the init sequence's commands go out as text, a message's
 * frames as hex, and the reply lines are assembled by ResponseMessage.parse. Adapters that speak
 * another protocol override initialize and sendMessage.
 */
public abstract class AdapterConnection {
    protected Context context;
    protected InitSequence initSequence;

    // The control unit the adapter is set up for; -1 until the first message
    protected int targetAddress = -1;

    public AdapterConnection(Context context) {
        this.context = context;
    }

    /**
     * Implementations must set initSequence here, since initialize and sendMessage both read it.
     */
    public abstract void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback);

    public abstract void disconnect();

    /**
     * Sends one line of text to the adapter; the callback gets the reply without the prompt.
     */
    public abstract void transmit(String command, CommandCallback callback);

    public boolean isBluetooth() {
        return false;
    }

    public boolean isWifi() {
        return false;
    }

    public boolean isSerial() {
        return false;
    }

    public boolean isUsb() {
        return false;
    }

    // Capabilities that no adapter kind of the app limits
    public boolean supportsKLine() {
        return true;
    }

    public boolean isTimeEstimateSupported() {
        return true;
    }

    // No adapter kind of the app is cleared for the ECUs whose info restricts the adapter
    public boolean isUnrestricted() {
        return false;
    }

    public int getTargetAddress() {
        return targetAddress;
    }

    /**
     * Readies the adapter for one setup command; the callback runs when it may be sent.
     */
    public void prepareCommand(Command command, DoneCallback callback) {
        // The default has nothing to ready and runs the callback at once; subclasses that need a
        // step before a command override this.
        callback.onDone();
    }

    /**
     * Sets the adapter up with the init sequence's commands.
     */
    protected void initialize(InitCallback callback) {
        // Reset to -1, which no masked address in 0..255 equals, so the first sendMessage after
        // setup always runs the address commands.
        targetAddress = -1;
        runCommands(initSequence.getInitCommands(), callback);
    }

    /**
     * Runs the commands in list order, each started only from the previous one's response
     * callback, so at most one is in flight. The first error goes to callback.onError and the rest
     * are skipped; an empty list succeeds at once. subList views of the same list are passed on,
     * so the list must stay unchanged during the run.
     */
    private void runCommands(List<Command> commands, InitCallback callback) {
        if (commands.isEmpty()) {
            callback.onSuccess();
            return;
        }

        Command command = commands.get(0);

        prepareCommand(command, () -> transmit(command.getText(), new CommandCallback() {
            @Override
            public void onResponse(String response) {
                runCommands(commands.subList(1, commands.size()), callback);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        }));
    }

    /**
     * Sends the message to its control unit, first setting the adapter up for that address if
     * the last message went elsewhere.
     */
    public void sendMessage(OutgoingMessage message, ResponseListener listener) {
        // & 0xFF keeps the low eight bits, e.g. -16 becomes 240, so sign extension of an address
        // held in a signed type can't stop the match with targetAddress.
        int address = message.getAddress() & 0xFF;

        if (address == targetAddress) {
            sendFrames(message.getFrames(), 0, listener);
            return;
        }

        runCommands(initSequence.getAddressCommands(message.getAddress()), new InitCallback() {
            @Override
            public void onSuccess() {
                // Cached only after every address command succeeded; on failure targetAddress
                // keeps its old value and the next message runs the setup again.
                targetAddress = address;
                sendFrames(message.getFrames(), 0, listener);
            }

            @Override
            public void onError(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * The control unit answers a first frame with flow control and the last frame with its reply;
     * the consecutive frames before the last carry " 0": the adapter waits for no reply to them.
     */
    private void sendFrames(ArrayList<Frame> frames, int index, ResponseListener listener) {
        Frame frame = frames.get(index);
        boolean last = index == frames.size() - 1;

        transmit(!last && frame.type == FrameKind.CONSECUTIVE ? frame + " 0" : frame.toString(), new CommandCallback() {
            @Override
            public void onResponse(String response) {
                if (!last) {
                    sendFrames(frames, index + 1, listener);
                    return;
                }

                try {
                    listener.onResponse(ResponseMessage.parse(response));
                } catch (ResponseMessageException e) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    public interface ResponseListener {
        void onResponse(ResponseMessage response);

        void onFailure(Exception e);
    }

    public interface ConnectionCallback {
        void onConnectionFailed(Exception e);

        void onAdapterChecked();

        void onConnectionTerminated();

        void showConnectOptions();

        void showDeviceChooser(ArrayList<BluetoothDevice> devices);

        void onConnectionError(Exception e);
    }

    public interface InitCallback {
        void onSuccess();

        void onError(Exception e);
    }

    public interface CommandCallback {
        void onResponse(String response);

        void onError(Exception e);
    }
}
