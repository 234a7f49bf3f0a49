/*
 * Works out the vehicle series over an adapter connection and reports it as a number through
 * SeriesCallback. detect sends a 0x1A 0x80 request to VehicleCodingTask.VEHICLE_ADDRESS and
 * retries once if the send fails. A long positive reply gives 1; any other outcome falls back to
 * reading the identifier through a new VehicleCodingTask, where known identifiers give 3 or 2 and
 * all others give 0. Only detection is supported: the other VehicleInterface operations either
 * throw UnsupportedOperationException or return false or null.
 */
package de.belrafen.bimmercode.models;

import timber.log.Timber;
import android.content.Context;

import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import java.util.ArrayList;

public class SeriesDetector extends VehicleInterface {

    /**
     * Receives either the series number or, when the identifier read fails, that exception.
     */
    public interface SeriesCallback {
        void onSeriesDetected(int seriesCode);

        void onError(Exception e);
    }

    public SeriesDetector(AdapterConnection adapter) {
        super(adapter);
    }

    /**
     * retry is true only on the first attempt; a failed send repeats the request once with retry
     * false, and a second failure moves on to detectFromVariant.
     */
    private void requestSeriesCode(final SeriesCallback callback, final boolean retry) {
        OutgoingMessage message = new OutgoingMessage(VehicleCodingTask.VEHICLE_ADDRESS, new byte[]{0x1a, (byte) 0x80});
        adapter.sendMessage(message, new AdapterConnection.ResponseListener() {
            @Override
            public void onResponse(ResponseMessage responseMessage) {
                // A negative response, a service id other than 0x5A (0x1A + 0x40) or fewer than 14
                // data bytes all fall back to the identifier lookup; only a reply passing all
                // three checks reports 1.
                if (responseMessage.isNegativeResponse()) {
                    detectFromVariant(callback);
                } else if (responseMessage.getServiceId() != 0x5a) {
                    detectFromVariant(callback);
                } else if (responseMessage.getData().length < 14) {
                    detectFromVariant(callback);
                } else {
                    Timber.e("Detected E Series car");
                    callback.onSeriesDetected(1);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (retry) {
                    requestSeriesCode(callback, false);
                } else {
                    detectFromVariant(callback);
                }
            }
        });
    }

    private void detectFromVariant(SeriesCallback callback) {
        // A fresh VehicleCodingTask on the same adapter reads the identifier; its failure goes
        // straight to onError, the only place this class reports an error.
        VehicleCodingTask codingTask = new VehicleCodingTask(adapter);
        codingTask.readIdentifier(VehicleCodingTask.VEHICLE_ADDRESS, new VehicleCodingTask.IdentifierCallback() {
            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onIdentifier(String identifier) {
                // Exact, case-sensitive matches: two identifiers give 3 and four give 2, while any
                // other, e.g. "0F0000", gives 0 instead of an error.
                if (identifier.equals("0F2050") || identifier.equals("0F2680")) {
                    Timber.e("Detected G Series car");
                    callback.onSeriesDetected(3);
                } else if (identifier.equals("0F19C0") || identifier.equals("0F16B0") || identifier.equals("0F1001") || identifier.equals("0F1000")) {
                    Timber.e("Detected F Series car");
                    callback.onSeriesDetected(2);
                } else {
                    Timber.e("Series could not be detected");
                    callback.onSeriesDetected(0);
                }
            }
        });
    }

    /**
     * None of the coding, scanning or reading operations is available here; each of these
     * overrides throws at once.
     */
    @Override
    public void readVin(VinCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readVehicleInfo(VehicleInfoCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readVehicleOrder(VehicleOrderCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readBatteryLevel(BatteryCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkProgrammingReady(ReadyCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void scanEcus(Context c, ArrayList<EcuGroup> ecuGroups, ScanCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void runCodingTask(Ecu ecu, EcuCollection ecuCollection, CodingTaskCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeCoding(Context c, final Ecu ecu, final CodingBlocks originalData, final CodingBlocks newData, final EcuCollection cache, final CodingCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteBackup(Context c, final Ecu ecu) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void complete(CompletionCallback callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * The backup hooks report nothing: saveBackup returns false and loadBackup returns null.
     */
    @Override
    public boolean saveBackup(Context c, Ecu ecu, CodingBlocks newData) {
        return false;
    }

    @Override
    public CodingBlocks loadBackup(Context c, Ecu ecu) {
        return null;
    }

    @Override
    public Boolean supportsBackup() {
        return null;
    }

    /**
     * Starts with retry allowed, so the series request may be sent twice before the identifier
     * fallback.
     */
    public void detect(SeriesCallback callback) {
        requestSeriesCode(callback, true);
    }

}
