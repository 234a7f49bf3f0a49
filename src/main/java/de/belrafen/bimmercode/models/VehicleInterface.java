/*
 * Abstract base for vehicle series interfaces. It declares the asynchronous operations a series
 * implements, the callback interfaces they report through, and the state the scan and coding flows
 * share. Subclasses fill items during scanEcus, store vin and batteryVoltage, and check stopped
 * and cancelled so that stop and cancel can end work in progress. The helpers sort scan results,
 * pick the changed coding blocks, and adapt a CodingDataWriter's events to a CodingCallback.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.codingtasks.CodingDataWriter;
import de.belrafen.bimmercode.exceptions.InsufficientAdapterPerformanceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public abstract class VehicleInterface {

    /**
     * onEcu receives the index of the group being scanned; once the end is reached, it receives
     * the group count.
     */
    public interface ScanCallback {
        void onEcu(Integer number);
        void onDone();
    }

    public interface BatteryCallback {
        void onBattery(double voltage);
        void onFailure(Exception exception);
    }

    /**
     * single is true when at most one block is written. performanceIssue is true only when the
     * adapter is too slow.
     */
    public interface CodingCallback {
        void onProgress(Boolean single, Integer block, String status, double percentage);
        void onError(String message, Boolean performanceIssue);
        void onDone();
    }

    public interface VehicleInfoCallback {
        void onVehicleInfo(EcuIdentSet identSet);
        void onFailure(Exception exception);
    }

    public interface VehicleOrderCallback {
        void onVehicleOrder(EcuHeader ecuHeader);
        void onFailure(Exception exception);
    }

    public interface VinCallback {
        void onVin(String vin);
        void onFailure();
    }

    public interface ReadyCallback {
        void onReady();
        void onFailure();
    }

    public interface CodingTaskCallback {
        void onBlockProgress(Boolean single, Integer block, double percentage);
        void onStepProgress(Boolean indefinite, Integer stepId, Boolean showPercentage, double percentage);
        void onComplete(CodingBlocks codingBlocks);
        void onFailure(Exception exception);
    }

    public interface CompletionCallback {
        void onDone();
        void onFailure();
    }

    public static String backupSavedKey = "BackupSaved";

    public AdapterConnection adapter;

    protected double batteryVoltage;
    /**
     * stopped ends a scan, and cancelled drops coding task results; both are boxed Booleans read
     * from the callbacks.
     */
    public Boolean stopped = false, cancelled = false;
    /**
     * Null until the first scan; each scanEcus replaces it.
     */
    public ArrayList<Ecu> items;
    public EcuIdentSet vehicleInfo;
    public EcuHeader vehicleOrder;
    public String vin;

    public VehicleInterface(AdapterConnection connection) {
        adapter = connection;
    }

    public abstract void writeCoding(Context context, Ecu ecu, CodingBlocks newBlocks, CodingBlocks backupBlocks, EcuCollection ecuCollection, CodingCallback callback);
    public abstract boolean saveBackup(Context context, Ecu ecu, CodingBlocks codingBlocks);
    public abstract void deleteBackup(Context context, Ecu ecu);
    public abstract void cancel();
    public abstract void checkProgrammingReady(final ReadyCallback callback);
    public abstract CodingBlocks loadBackup(Context context, Ecu ecu);
    public abstract Boolean supportsBackup();
    public abstract void scanEcus(Context context, ArrayList<EcuGroup> groups, ScanCallback callback);
    public abstract void readBatteryLevel(BatteryCallback callback);
    public abstract void runCodingTask(final Ecu item, final EcuCollection ecuCollection, final CodingTaskCallback callback);
    public abstract void readVehicleInfo(VehicleInfoCallback callback);
    public abstract void readVehicleOrder(VehicleOrderCallback callback);
    public abstract void complete(CompletionCallback callback);
    public abstract void readVin(VinCallback callback);

    /**
     * Only sets the flag. A scan notices it at its next step, and no onDone follows.
     */
    public void stop() {
        stopped = true;
    }

    public AdapterConnection getAdapter() {
        return adapter;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public ArrayList<Ecu> getItems() {
        return items;
    }

    public EcuIdentSet getVehicleInfo() {
        return vehicleInfo;
    }

    public Boolean isStopped() {
        return stopped;
    }

    public Boolean isCancelled() {
        return cancelled;
    }

    public EcuHeader getVehicleOrder() {
        return vehicleOrder;
    }

    public String getVin() {
        return vin;
    }

    public void setVehicleInfo(EcuIdentSet ecuIdentSet) {
        vehicleInfo = ecuIdentSet;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setVehicleOrder(EcuHeader ecuHeader) {
        vehicleOrder = ecuHeader;
    }

    /**
     * Sorts the scanned ECUs by their display title.
     */
    protected void sortItems(final Context context) {
        // Titles are compared ignoring case, so titles that differ only in case keep their scan
        // order, because Collections.sort is stable. items must not be null.
        Collections.sort(items, new Comparator<Ecu>() {
            @Override
            public int compare(Ecu first, Ecu second) {
                return first.getDisplayTitle(context).compareToIgnoreCase(second.getDisplayTitle(context));
            }
        });
    }

    /**
     * Returns each new block whose data hash differs from the hash of the old block with the same
     * id, keeping the order of the new set. Blocks with equal hashes count as unchanged.
     */
    protected ArrayList<CodingBlock> changedBlocks(CodingBlocks newBlocks, CodingBlocks oldBlocks) {
        ArrayList<CodingBlock> modifiedBlocks = new ArrayList<>();

        for (CodingBlock newBlock : newBlocks.getBlocks()) {
            CodingBlock matchingBlock = oldBlocks.findBlock(newBlock.getId());//look in other data

            if (Arrays.hashCode(matchingBlock.getData()) != Arrays.hashCode(newBlock.getData())) {
                modifiedBlocks.add(newBlock);
            }
        }

        return modifiedBlocks;
    }

    /**
     * Reports a writer's steps, progress and end to the coding callback.
     */
    protected CodingDataWriter.Listener writerListener(final Context context, final ArrayList<CodingBlock> changed, final CodingCallback callback) {
        return new CodingDataWriter.Listener() {
            @Override
            public void onFinished() {
                callback.onDone();
            }

            @Override
            public void onError(Exception e) {
                // The default is the general coding error. A slow adapter sets the performance
                // flag and its own message, and a critical writer error then replaces the message
                // but leaves the flag as set.
                boolean performanceIssue = false;

                String message = context.getString(R.string.coding_error_message);

                if(e != null && e instanceof InsufficientAdapterPerformanceException) {
                    performanceIssue = true;

                    message = context.getString(R.string.insufficient_adapter_performance);
                }

                if(e != null && e instanceof CodingDataWriter.CriticalCodingDataWriterException) {
                    message = context.getString(R.string.coding_failed_message);
                }

                callback.onError(message, performanceIssue);
            }

            @Override
            public void onStepChanged(CodingDataWriter.Step step) {
                // Only the write step and progress reports follow the block count, with single
                // true for one changed block or none. The signature check, reset and error
                // clearing always report as single steps at 0 percent.
                switch (step) {
                    case WRITE:
                        callback.onProgress(changed.size() > 1 ? false : true, 0, context.getString(R.string.writing_coding_data), 0d);
                        break;
                    case SIGNATURE_CHECK:
                        callback.onProgress(true, 0, context.getString(R.string.completing_coding), 0d);
                        break;
                    case RESET:
                        callback.onProgress(true, 0, context.getString(R.string.resetting_ecu), 0d);
                        break;
                    case CLEAR_ERRORS:
                        callback.onProgress(true, 0, context.getString(R.string.clearing_errors), 0d);
                        break;
                }
            }

            @Override
            public void onProgress(int percent, double remaining) {
                callback.onProgress(changed.size() > 1 ? false : true, percent, context.getString(R.string.writing_coding_data), remaining);
            }
        };
    }
}
