/*
 * Blanks the central display, simulates three controller key presses, then switches the display
 * back on, reporting progress to a ResetListener. startCidReset first reads the controller
 * identifier through the coding task, and the result decides which of two message forms
 * simulateKey uses. Each later step is sent only from the success callback of the step before it,
 * so the calls run strictly in order. Any failure, including a failed identifier read, ends in
 * restoreCidAndFail, which tries to switch the display on and then reports onError. The zbeEmpty
 * flag is the only state the steps share.
 */
package de.belrafen.bimmercode.cidreset;

import android.os.Handler;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;
import de.belrafen.bimmercode.models.VehicleCodingTask;

import timber.log.Timber;

public class CidResetSequence {

    // Head unit (0x63): the display (CID) switched off and on, InputOutputControlByIdentifier D10A
    private static final byte[] CID_OFF = {0x2F, (byte) 0xD1, 0x0A, 0x03, 0x00};
    private static final byte[] CID_ON = {0x2F, (byte) 0xD1, 0x0A, 0x03, 0x01};
    // Controller (0x67): a key pressed and released, WriteDataByIdentifier D14D (key, state); a
    // controller without an identifier takes InputOutputControlByIdentifier D14D instead
    private static final byte[] KEY_RELEASE = {0x2E, (byte) 0xD1, 0x4D, 0x00, 0x00};
    private static final byte[] CONTROL_KEY_RELEASE = {0x2F, (byte) 0xD1, 0x4D, 0x00};

    public interface ResetListener {
        void onProgress(int progress);
        void onDone();
        void onError();
    }

    /**
     * Provides the adapter for every message and performs the identifier read at the start of a
     * run.
     */
    private VehicleCodingTask connection;
    /**
     * Set from the identifier read at the start of each run; true selects the InputOutputControl
     * form for both key press and key release.
     */
    private Boolean zbeEmpty = false;
    private ResetListener listener;

    private interface CidCallback {
        void onSuccess();
        void onFailure();
    }

    private interface KeyCallback {
        void onSuccess();
        void onFailure();
    }

    public CidResetSequence(VehicleCodingTask connection, ResetListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    /**
     * Sends CID_ON or CID_OFF to address 0x63. Any response, including a negative one, counts as
     * success, because its content is never inspected.
     */
    private void setCid(Boolean enabled, final CidCallback callback) {

        byte[] data = CID_OFF;
        if(enabled) {
            data = CID_ON;
        }

        OutgoingMessage cidMessage = new OutgoingMessage((byte)0x63, data);

        connection.getAdapter().sendMessage(cidMessage, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage message) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Every failure path ends here. The display is switched back on so a failed run does not leave
     * it off, and onError fires whether or not that message succeeded.
     */
    private void restoreCidAndFail() {

        setCid(true, new CidCallback() {
            @Override
            public void onSuccess() {
                listener.onError();
            }

            @Override
            public void onFailure() {
                listener.onError();
            }
        });
    }

    /**
     * Sends a press, waits for its response, then sends the matching release 500 ms later; the
     * callback succeeds only once the release is answered. Example: key 0x10 with an identifier
     * gives press 2E D1 4D 10 01 and release 2E D1 4D 00 00. Without one it gives press 2F D1 4D
     * 03 10 and release 2F D1 4D 00.
     */
    private void simulateKey(int key, final KeyCallback callback) {

        byte[] keyPress = new byte[] { 0x2E, (byte)0xD1, 0x4D, (byte)key, 0x01 };

        if(zbeEmpty) {
            keyPress = new byte[] { 0x2F, (byte)0xD1, 0x4D, 0x03, (byte)key };
        }

        OutgoingMessage keyMessage = new OutgoingMessage((byte)0x67, keyPress);

        connection.getAdapter().sendMessage(keyMessage, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage message) {

                byte[] keyRelease = CONTROL_KEY_RELEASE;

                if(!zbeEmpty) {
                    keyRelease = KEY_RELEASE;
                }

                final byte[] data = keyRelease;

                // new Handler() binds to the looper of the thread that delivers the response, so
                // that thread needs one for the delayed release to run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        OutgoingMessage keyMessage = new OutgoingMessage((byte)0x67, data);

                        connection.getAdapter().sendMessage(keyMessage, new AdapterConnection.ResponseListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callback.onFailure();
                            }

                            @Override
                            public void onResponse(ResponseMessage message) {
                                callback.onSuccess();
                            }
                        });
                    }

                }, 500);
            }
        });
    }

    /**
     * Each successful step raises progress by 20: 20 once the display is off, 40, 60 and 80 after
     * the three keys, and 100 just before onDone.
     */
    public void startCidReset() {

        connection.readIdentifier((byte)0x67, new VehicleCodingTask.IdentifierCallback() {
            @Override
            public void onIdentifier(String data) {

                Timber.e("ZBE identifier: " + data);

                // An empty identifier switches simulateKey to the InputOutputControl form for the
                // whole run.
                zbeEmpty = data.equals("");

                setCid(false, new CidCallback() {
                    @Override
                    public void onSuccess() {

                        listener.onProgress(20);

                        // Keys are sent in the fixed order 0x10, 0x01, 0x10. A failure at any key
                        // stops the chain, so no later key is sent.
                        simulateKey(0x10, new KeyCallback() {
                            @Override
                            public void onSuccess() {

                                listener.onProgress(40);

                                simulateKey(0x01, new KeyCallback() {
                                    @Override
                                    public void onSuccess() {

                                        listener.onProgress(60);

                                        simulateKey(0x10, new KeyCallback() {
                                            @Override
                                            public void onSuccess() {

                                                listener.onProgress(80);

                                                // The display is switched on only after all three
                                                // keys succeed. If this fails, restoreCidAndFail
                                                // sends CID_ON once more.
                                                setCid(true, new CidCallback() {
                                                    @Override
                                                    public void onSuccess() {

                                                        listener.onProgress(100);

                                                        listener.onDone();
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        Timber.e("CID could not be turned on");

                                                        restoreCidAndFail();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure() {
                                                Timber.e("Media key could not be simulated");

                                                restoreCidAndFail();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure() {
                                        Timber.e("Menu key could not be simulated");

                                        restoreCidAndFail();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                Timber.e("Media key could not be simulated");

                                restoreCidAndFail();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        Timber.e("CID could not be turned off");

                        restoreCidAndFail();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Timber.e("ZBE identifier could not be determined");

                // The display was never switched off on this path, yet the failure handling still
                // sends CID_ON before reporting the error.
                restoreCidAndFail();
            }
        });
    }
}
