/*
 * Implements the vehicle interface for one series over a diagnostic adapter: ECU scanning, VIN,
 * battery voltage and programming state reads, coding reads through CodingTaskRunner and coding
 * writes of changed blocks through EcuCodingDataWriter. A scan handles the groups one at a time.
 * processNextEcu sends an identification request and EcuScanListener judges the reply; for group
 * 0x72, EcuScanCheckCallback receives the error memory result. Every one of these paths calls
 * processNextEcu again until the groups run out. writeCoding and the backup methods use the vin
 * that readVin stores. The inherited stopped and cancelled flags let stop and cancel silence
 * pending callbacks.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.codingtasks.CodingTaskRunner;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Arrays;

public class ESeriesVehicleInterface extends VehicleInterface {

    // Requests: identification (scan), read by id: programming state and battery, FRM error memory
    private static final byte[] IDENTIFICATION_REQUEST = {0x1A, (byte) 0x80};
    private static final byte[] STATUS_REQUEST = {0x22, 0x40, 0x0A};
    private static final byte[] ERROR_MEMORY_REQUEST = {0x22, 0x20, 0x00};

    /**
     * The runner of the current coding read, kept so cancel can stop it.
     */
    private CodingTaskRunner codingTask;
    /**
     * Index of the group being scanned. It is -1 before a scan, so the first processNextEcu moves
     * it to 0.
     */
    private int currentIndex = -1;

    /**
     * Series number passed into each EcuCodingRecord built during a scan.
     */
    int seriesId;

    public ESeriesVehicleInterface(AdapterConnection adapter, int seriesId) {
        super(adapter);

        this.seriesId = seriesId;
    }

    interface ErrorCheckCallback {
        void onResult(boolean hasErrors);
        void onFailure(Exception exception);
    }

    public class CriticalFRMErrorException extends Exception {

    }

    /**
     * Reads the error memory of address 0x72 and reports whether any entry is stored; the scan
     * uses it for that group only. It sends through App.getInstance().getAdapter(), not through
     * this instance's adapter field.
     */
    final void checkErrorMemory(final ErrorCheckCallback callback) {

        OutgoingMessage errorReadMessage = new OutgoingMessage((byte)0x72, ERROR_MEMORY_REQUEST);

        App.getInstance().getAdapter().sendMessage(errorReadMessage, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(ResponseMessage message) {

                if(message.isNegativeResponse()) {
                    callback.onFailure(new Exception("Negative response"));
                    return;
                }

                if (message.getServiceId() != 0x62) {
                    callback.onFailure(new AdapterException("Invalid service identifier"));
                    return;
                }

                byte[] data = message.getData();

                if(data.length < 4) {
                    callback.onFailure(new AdapterException("Invalid response length"));
                    return;
                }

                // The entry count sits at index 3, and entries start at index 4.
                byte count = data[3];

                if(count == 0x00) {
                    callback.onResult(false);
                    return;
                }

                // Each entry is 3 bytes after a 4-byte head, so a count of 2 needs exactly 10
                // bytes. A count byte of 0x80 or more is negative as a Java byte and never
                // matches, so it ends in failure.
                if(data.length != 4 + (count * 3)) {
                    callback.onFailure(new AdapterException("Invalid response length"));
                    return;
                }

                Timber.e("Errors:");

                // each entry is 3 bytes, the first 2 hold the error code
                for(int i=0; i<count; i++) {
                    int offset = 4 + (i * 3);

                    // toErrorCode turns the first two bytes of the entry into the number that is
                    // logged as four hex digits.
                    byte[] errorData = Arrays.copyOfRange(data, offset, offset + 2);
                    String errorCode = String.format("%04X", AdapterErrorChecker.toErrorCode(errorData));

                    Timber.e(errorCode);

                    // a stored error marks the ECU
                    callback.onResult(true);
                    return;
                }

                callback.onResult(false);
            }
        });
    }

    /**
     * With a backup, only blocks whose data differs are written; without one, every block is
     * written.
     */
    @Override
    public void writeCoding(final Context context, final Ecu ecu, CodingBlocks codingBlocks, CodingBlocks backupBlocks, EcuCollection ecuCollection, final CodingCallback callback) {

        ArrayList<CodingBlock> changedBlocks;

        if(backupBlocks != null) {
            changedBlocks = changedBlocks(codingBlocks, backupBlocks);
        } else {
            changedBlocks = codingBlocks.getBlocks();
        }

        // Having nothing to write is reported as a general coding error with no performance flag,
        // and the writer is never started.
        if(changedBlocks == null || changedBlocks.size() == 0) {
            callback.onError(context.getString(R.string.coding_error_message), false);
            return;
        }

        // Checksums are recalculated after editing, so each written block carries a checksum that
        // matches its data. The cast requires ecu to be an EcuCodingRecord.
        for(CodingBlock block : changedBlocks) {
            block.updateChecksum(ecuCollection, ((EcuCodingRecord)ecu).isSpecialType());
        }

        EcuCodingDataWriter dataWriter = new EcuCodingDataWriter(ecu, changedBlocks, vin);

        // writerListener turns the writer's steps, progress and errors into CodingCallback calls.
        dataWriter.start(writerListener(context, changedBlocks, callback));
    }

    @Override
    public boolean saveBackup(Context context, Ecu ecu, CodingBlocks codingBlocks) {
        return BackupManager.saveBackup(context, vin, (EcuCodingRecord)ecu, codingBlocks);
    }

    @Override
    public void deleteBackup(Context context, Ecu ecu) {

    }

    /**
     * The cancelled flag is set first, so runCodingTask callbacks already in flight are dropped;
     * the runner is then stopped if one was started.
     */
    @Override
    public void cancel() {
        setCancelled(true);

        if(codingTask != null) {
            codingTask.cancel();
        }
    }

    /**
     * Reads the status record and accepts only segment state 1, taken from bits 2 and 3 of byte
     * 16. Example: 0x04 gives (4 >> 2) & 3 = 1, which is ready; 0x0C gives 3, which is not.
     */
    @Override
    public void checkProgrammingReady(final ReadyCallback callback) {

        OutgoingMessage checkMessage = new OutgoingMessage(VehicleCodingTask.VEHICLE_ADDRESS, STATUS_REQUEST);

        adapter.sendMessage(checkMessage, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage message) {
                if(message.isNegativeResponse()) {
                    callback.onFailure();
                    return;
                }

                if (message.getServiceId() != 0x62) {
                    callback.onFailure();
                    return;
                }

                if (message.getData().length < 17) {
                    callback.onFailure();
                    return;
                }

                byte statusByte = message.getData()[16];
                int segmentState = ((statusByte & 0xFF) >> 2) & 0x3;

                if(segmentState != 1) {
                    callback.onFailure();
                    return;
                }

                callback.onReady();
            }
        });
    }

    @Override
    public CodingBlocks loadBackup(Context context, Ecu ecu) {

        if(!(ecu instanceof EcuCodingRecord)) {
            return null;
        }

        return BackupManager.loadBackup(context, vin, (EcuCodingRecord)ecu);
    }

    @Override
    public Boolean supportsBackup() {
        return false;
    }

    @Override
    public void scanEcus(Context context, ArrayList<EcuGroup> groups, ScanCallback callback) {

        // The stop flag is cleared and a fresh item list replaces the old one, so results of an
        // earlier scan are discarded.
        stopped = false;

        items = new ArrayList<>();
        currentIndex = -1;

        processNextEcu(context, groups, callback);
    }

    /**
     * Uses the same status request as checkProgrammingReady and also stores the result in
     * batteryVoltage. Example: bytes 0x03 0x48 give 0x348 = 840, and 840 × 15 / 1000 = 12.6 V.
     */
    @Override
    public void readBatteryLevel(final BatteryCallback callback) {

        OutgoingMessage checkMessage = new OutgoingMessage(VehicleCodingTask.VEHICLE_ADDRESS, STATUS_REQUEST);

        adapter.sendMessage(checkMessage, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(ResponseMessage message) {
                if (message.getServiceId() != 0x62 || message.getData().length < 17) {
                    callback.onFailure(new Exception("Battery level could not be read"));
                    return;
                }

                // 12-bit raw value in steps of 15 mV
                byte[] data = message.getData();
                // The 0xFFF mask keeps the low 12 bits, so the top four bits of byte 12 are
                // ignored.
                int voltage = (((data[12] & 0xFF) << 8) + (data[13] & 0xFF)) & 0xFFF;

                batteryVoltage = ((float)voltage * 15) / 1000;

                callback.onBattery(batteryVoltage);
            }
        });
    }

    /**
     * Reads all coding blocks and checks the checksum routine before handing them on. For each
     * known block, the stored checksum is compared with a recalculated one, and any mismatch fails
     * the task. Progress starts at block 0, 0 percent.
     */
    @Override
    public void runCodingTask(final Ecu ecu, final EcuCollection ecus, final CodingTaskCallback callback) {

        setCancelled(false);
        callback.onBlockProgress(false, 0, 0);

        codingTask = new CodingTaskRunner(ecu, ecus);
        codingTask.start(new CodingTaskRunner.Callback() {
            @Override
            public void onComplete(CodingBlocks codingBlocks) {

                if(isCancelled()) {
                    return;
                }

                // Unknown blocks skip the check. updateChecksum writes the recalculated value into
                // the block, so the second readChecksum returns it.
                for(CodingBlock block : codingBlocks.getBlocks()) {

                    if(!block.isKnown(ecus)) {
                        continue;
                    }

                    byte checksum1 = block.readChecksum(ecus);

                    block.updateChecksum(ecus, ((EcuCodingRecord)ecu).isSpecialType());

                    byte checksum2 = block.readChecksum(ecus);

                    if(checksum1 != checksum2) {
                        Timber.e(String.format("Checksum does not match for block %04X: %02X - %02X", block.getId(), checksum1, checksum2));
                        callback.onFailure(new Exception("Checksum could not be calculated"));
                        return;
                    } else {
                        Timber.e(String.format("Checksum matches for block %04X: %02X - %02X", block.getId(), checksum1, checksum2));
                    }
                }

                callback.onComplete(codingBlocks);
            }

            @Override
            public void onFailure(Exception e) {
                // After cancel, results, errors and progress are swallowed, so the caller gets no
                // further callback.
                if(isCancelled()) {
                    return;
                }

                if(e != null && e.getMessage() != null) {
                    Timber.e(e.getMessage());
                }

                callback.onFailure(e);
            }

            @Override
            public void onProgress(int block, double percentage) {
                if(isCancelled()) {
                    return;
                }

                callback.onBlockProgress(false, block, percentage);
            }
        });
    }

    /**
     * Both methods report null at once without sending a message.
     */
    @Override
    public void readVehicleInfo(VehicleInfoCallback callback) {
        callback.onVehicleInfo(null);
    }

    @Override
    public void readVehicleOrder(VehicleOrderCallback callback) {
        callback.onVehicleOrder(null);
    }

    /**
     * Needs at least 20 data bytes; the characters after the first 3 bytes must number exactly 17,
     * so longer replies fail. A VIN of all '0' characters is rejected. On success the VIN is kept
     * in vin for backups and coding writes.
     */
    @Override
    public void readVin(final VinCallback callback) {
        OutgoingMessage message = new OutgoingMessage(VehicleCodingTask.VEHICLE_ADDRESS, VehicleCodingTask.READ_VIN);

        adapter.sendMessage(message, new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage message) {
                if(message.isNegativeResponse()) {
                    callback.onFailure();
                    return;
                }

                if (message.getServiceId() != 0x62) {
                    callback.onFailure();
                    return;
                }

                if (message.getData().length < 20) {
                    callback.onFailure();
                    return;
                }

                byte[] data = message.getData();
                data = Arrays.copyOfRange(data, 3, data.length);
                String vinResult = new String(data);

                if(vinResult.length() != 17) {
                    callback.onFailure();
                    return;
                }

                if(vinResult.equals("00000000000000000")) {
                    callback.onFailure();
                    return;
                }

                vin = vinResult;
                callback.onVin(vin);
            }
        });
    }

    /**
     * No closing step is sent; onDone fires at once.
     */
    @Override
    public void complete(CompletionCallback callback) {
        callback.onDone();
    }

    /**
     * Advances to the next group and reports its index through onEcu. When the index reaches
     * groups.size(), onEcu still receives that count, then items are sorted and onDone fires. When
     * stopped, it returns without onDone, so the scan ends silently. The listener it registers
     * calls back here on every outcome, so only one request is in flight at a time.
     */
    final void processNextEcu(final Context context, final ArrayList<EcuGroup> groups, final ScanCallback callback) {

        if(isStopped()) {
            return;
        }

        currentIndex++;

        callback.onEcu(currentIndex);

        if(currentIndex >= groups.size()) {
            sortItems(context);

            callback.onDone();
            return;
        }

        final EcuGroup group = groups.get(currentIndex);

        OutgoingMessage diagnosticsMessage = new OutgoingMessage(group.getGroupId(), IDENTIFICATION_REQUEST);

        adapter.sendMessage(diagnosticsMessage, new EcuScanListener(this, context, groups, callback, group));
    }
}
