/*
 * Runs a fixed chain of requests over the vehicle connection: it reads the identifier of ECU 103,
 * sends the request to ECU 99 with enabled false, simulates three key presses on ECU 103 (0x10,
 * 0x01, 0x10), then sends the request to ECU 99 with enabled true. Each step starts only from the
 * success callback of the step before, so at most one request of a run is outstanding and the
 * steps always run in this order. The listener gets progress 20, 40, 60, 80 and 100 as steps
 * succeed, then onComplete. Any failure is logged and sent through reportFailure, which ends in
 * listener.onFailure. The zbeEmpty flag is written when the identifier arrives and read by every
 * later key press.
 */
package de.belrafen.bimmercode.cidsetup;

import timber.log.Timber;
import android.os.Handler;

import de.belrafen.bimmercode.comm.adapter.Adapter;
import de.belrafen.bimmercode.comm.messages.Acknowledgement;
import de.belrafen.bimmercode.comm.messages.CanRequest;
import de.belrafen.bimmercode.models.CodingProcess;

public class CidSequence {
    /**
     * Supplies the adapter through getConnection() for every request, and also does the identifier
     * read that opens the sequence.
     */
    private CodingProcess connection;
    private SequenceListener listener;
    /**
     * Written once per run in startSequence, before any key is simulated, so all three key presses
     * of a run make the same payload choice; before startSequence it stays false.
     */
    private Boolean zbeEmpty = false;

    public CidSequence(CodingProcess connection, SequenceListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    /**
     * Builds a request to ECU 99 whose payload depends on enabled and maps the adapter's outcome
     * onto callback: any acknowledgement counts as success because it is never inspected, and only
     * onError counts as failure.
     */
    private void setCid(Boolean enabled, CidCallback callback) {
        byte[] data = new byte[]{};

        if (enabled) {
            data = new byte[]{};
        }

        CanRequest canRequest = new CanRequest(
            (byte) 99,
            data
        );

        this.connection.getConnection().sendRequest(canRequest, new Adapter.ResponseCallback() {
            @Override
            public void onResponse(Acknowledgement acknowledgement) {
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Sends the enabled request once more, then calls listener.onFailure whether that request
     * succeeds or fails, so the listener hears about the failure exactly once and nothing is
     * retried.
     */
    private void reportFailure() {
        this.setCid(true, new CidCallback() {
            @Override
            public void onSuccess() {
                CidSequence.this.listener.onFailure();
            }

            @Override
            public void onFailure() {
                CidSequence.this.listener.onFailure();
            }
        });
    }

    /**
     * Sends two requests to ECU 103, the second one 500 ms after the first is acknowledged.
     * callback.onSuccess fires only after both are acknowledged, and an error on either one goes
     * to callback.onFailure with nothing further sent. keyId is cast to a byte, so only its low 8
     * bits are sent: 0x110 would go out as 0x10.
     */
    private void simulateKey(int keyId, KeyCallback callback) {
        final byte[] data = new byte[]{
            (byte) 0x2E,
            (byte) 0xD1,
            (byte) 0x4D,
            (byte) keyId,
            (byte) 0x01
        };

        // When zbeEmpty is set, the key bytes are replaced as a whole, so keyId has no effect on
        // the request.
        final byte[] finalData = this.zbeEmpty ? new byte[]{} : data;

        CanRequest canRequest = new CanRequest(
            (byte) 103,
            finalData
        );

        this.connection.getConnection().sendRequest(canRequest, new Adapter.ResponseCallback() {
            @Override
            public void onResponse(Acknowledgement acknowledgement) {
                final byte[] secondData = zbeEmpty ? new byte[]{} : new byte[]{};

                // new Handler() binds to the looper of the thread that runs this response
                // callback, so that thread needs a looper; the delayed second request then runs on
                // that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       CanRequest canRequestSecond = new CanRequest(
                            (byte) 103,
                            secondData
                        );

                        connection.getConnection().sendRequest(canRequestSecond, new Adapter.ResponseCallback() {
                            @Override
                            public void onResponse(Acknowledgement acknowledgement) {
                                callback.onSuccess();
                            }

                            @Override
                            public void onError(Exception e) {
                                callback.onFailure();
                            }
                        });
                    }
                }, 500);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * Entry point of a run. Calling it again while a run is still going shares zbeEmpty and the
     * listener with that run.
     */
    public void startSequence() {
        this.connection.readIdentifier((byte) 103, new CodingProcess.EcuIdentifierCallback() {
            @Override
            public void onIdentifier(String identifier) {
                Timber.e("ZBE identifier: " + identifier);
                // Recorded before the first setCid so that every simulateKey in this run sees the
                // same value.
                CidSequence.this.zbeEmpty = identifier.equals("");

                // The first step sends enabled false. If it fails, the run goes straight to
                // reportFailure, whose enabled request is then the only thing sent to ECU 99.
                CidSequence.this.setCid(false, new CidCallback() {
                    @Override
                    public void onSuccess() {
                        CidSequence.this.listener.onProgress(20);

                        // Key presses are chained like the setCid steps; a failure at any press
                        // stops the chain, and the later presses are never sent.
                        CidSequence.this.simulateKey(0x10, new KeyCallback() {
                            @Override
                            public void onSuccess() {
                                CidSequence.this.listener.onProgress(40);

                                CidSequence.this.simulateKey(0x01, new KeyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        CidSequence.this.listener.onProgress(60);

                                        CidSequence.this.simulateKey(0x10, new KeyCallback() {
                                            @Override
                                            public void onSuccess() {
                                                CidSequence.this.listener.onProgress(80);

                                                // The closing step. If it fails, reportFailure sends
                                                // the same enabled request a second time before
                                                // reporting the failure.
                                                CidSequence.this.setCid(true, new CidCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        CidSequence.this.listener.onProgress(100);
                                                        CidSequence.this.listener.onComplete();
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        Timber.e("CID could not be turned on");
                                                        CidSequence.this.reportFailure();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure() {
                                                Timber.e("Media key could not be simulated");
                                                CidSequence.this.reportFailure();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure() {
                                        Timber.e("Menu key could not be simulated");
                                        CidSequence.this.reportFailure();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                Timber.e("Media key could not be simulated");
                                CidSequence.this.reportFailure();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        Timber.e("CID could not be turned off");
                        CidSequence.this.reportFailure();
                    }
                });
            }

            // The identifier read failed, so nothing has been sent yet; reportFailure still sends
            // the enabled request before notifying the listener.
            @Override
            public void onError(Exception e) {
                Timber.e("ZBE identifier could not be determined");
                CidSequence.this.reportFailure();
            }
        });
    }

    /**
     * Each run delivers onProgress in steps of 20 up to at most 100, followed by exactly one call
     * to either onComplete or onFailure.
     */
    public interface SequenceListener {
        void onProgress(int progress);

        void onComplete();

        void onFailure();
    }

    /**
     * Adapts simulateKey's two chained requests to a single outcome for the step that started
     * them.
     */
    private interface KeyCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Adapts the adapter's response or error for a setCid request into success or failure.
     */
    private interface CidCallback {
        void onSuccess();

        void onFailure();
    }
}
