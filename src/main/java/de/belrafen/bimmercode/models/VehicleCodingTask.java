/*
 * Drives UDS requests to control units over the adapter, chaining one asynchronous request per
 * callback. Vehicle-wide reads (VIN, i-level, vehicle order, battery) each send one
 * ReadDataByIdentifier to VEHICLE_ADDRESS through readData, store the parsed result in inherited
 * state and report it. scanEcus walks the given groups one at a time: the identifier, then the
 * software list, then the next group, so scan requests never overlap. Coding reads and writes go
 * to CodingTaskRunner and CodingDataWriter, and the cancel flag is checked in their callbacks.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.codingtasks.CodingDataWriter;
import de.belrafen.bimmercode.codingtasks.CodingTaskRunner;
import de.belrafen.bimmercode.codingtasks.RequestTask;
import de.belrafen.bimmercode.codingtasks.TaskListener;
import de.belrafen.bimmercode.codingtasks.TaskResult;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;
import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;
import de.belrafen.bimmercode.frame.OutgoingMessage;
import de.belrafen.bimmercode.frame.ResponseMessage;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The vehicle interface of the F and G series (UDS). The vehicle-wide data is read from the
 * body module at 0x40; each ECU of the scan is identified by its own address.
 */
public class VehicleCodingTask extends VehicleInterface {

    public interface IdentifierCallback {
        void onIdentifier(String identifier);
        void onFailure(Exception e);
    }

    interface DataCallback {
        void onData(byte[] data);
        void onFailure(Exception e);
    }

    // The control unit that answers the vehicle-wide requests
    static final byte VEHICLE_ADDRESS = 0x40;

    // Requests of the chain: ReadDataByIdentifier (22 HH LL) and RoutineControl (31 01 HH LL)
    static final byte[] READ_IDENTIFIER = {0x22, (byte) 0xF1, 0x50};
    static final byte[] CHECK_PROGRAMMING_PRECONDITIONS = {0x31, 0x01, 0x02, 0x03};
    static final byte[] READ_VIN = {0x22, (byte) 0xF1, (byte) 0x90};
    static final byte[] READ_VEHICLE_ORDER = {0x22, 0x3F, (byte) 0xD0};
    static final byte[] READ_I_LEVEL = {0x22, 0x10, 0x0B};
    static final byte[] READ_SOFTWARE_LIST = {0x22, (byte) 0xF1, 0x01};
    static final byte[] READ_BATTERY_VOLTAGE = {0x22, (byte) 0xF4, 0x42};

    // Process class of a coding data description (CAFD) in the software list
    static final byte PROCESS_CLASS_CAFD = 0x0D;

    private CodingTaskRunner codingTask;
    /**
     * Index into the groups of the running scan. It is -1 before the first processNextEcu, which
     * increments it before use, so the first group read is index 0.
     */
    private int currentIndex = -1;

    public VehicleCodingTask(AdapterConnection adapter) {
        super(adapter);
    }

    /**
     * Reads a data identifier: the reply must be positive and repeat the identifier; the callback
     * gets the bytes after it.
     */
    void readData(byte target, final byte[] request, final DataCallback callback) {
        new RequestTask(adapter, target, request, 2).execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                byte[] data = result.getResponse().getData();
                // Skips the first 3 bytes of getData, the part the doc comment above ties to the
                // echoed identifier. A reply of exactly 3 bytes gives an empty array, and a
                // shorter one makes copyOfRange throw IllegalArgumentException.
                callback.onData(Arrays.copyOfRange(data, 3, data.length));
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onProgress(int percent, double remaining) {
            }
        });
    }

    /**
     * The identifier of the control unit at the target address as upper-case hex, "" when it
     * holds none.
     */
    public void readIdentifier(byte target, final IdentifierCallback callback) {
        readData(target, READ_IDENTIFIER, new DataCallback() {
            @Override
            public void onData(byte[] data) {
                // bytesToHex gives two upper-case digits per byte, so the payload 01 2A becomes
                // "012A".
                callback.onIdentifier(AdapterErrorChecker.bytesToHex(data));
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Writes the blocks that differ from the backup (all blocks without one) through the F/G
     * writer chain.
     */
    @Override
    public void writeCoding(final Context context, Ecu ecu, CodingBlocks codingBlocks, CodingBlocks backupBlocks, EcuCollection ecuCollection, final CodingCallback callback) {
        // Without a backup every block is written; with a backup, changedBlocks keeps only the
        // blocks that differ from it.
        final ArrayList<CodingBlock> changed = backupBlocks != null ? changedBlocks(codingBlocks, backupBlocks) : codingBlocks.getBlocks();

        // An empty change set ends here with the coding error message, so CodingDataWriter never
        // starts with nothing to write.
        if (changed.isEmpty()) {
            callback.onError(context.getString(R.string.coding_error_message), false);
            return;
        }

        for (CodingBlock block : changed) {
            // Checksums are updated only on the changed blocks, and only after the comparison with
            // the backup.
            block.updateChecksum(ecuCollection, false);
        }

        // vin comes from the last successful readVin, and the writer gets the same list whose
        // checksums were just updated.
        new CodingDataWriter(ecu, changed, vin).start(writerListener(context, changed, callback));
    }

    @Override
    public boolean saveBackup(Context context, Ecu ecu, CodingBlocks codingBlocks) {
        // The backup file name depends on vin, so save, load and delete for one car only meet the
        // same file after that car's VIN has been read.
        return BackupManager.saveBackup(context, backupFileName(ecu), codingBlocks);
    }

    @Override
    public void deleteBackup(Context context, Ecu ecu) {
        BackupManager.deleteBackup(context, backupFileName(ecu));
    }

    @Override
    public CodingBlocks loadBackup(Context context, Ecu ecu) {
        return BackupManager.loadBackup(context, backupFileName(ecu));
    }

    private String backupFileName(Ecu ecu) {
        // Joins the VIN and the ECU's file name, so backups of the same ECU in two cars stay
        // apart. Before any VIN is read, String.format writes "null" for the VIN.
        return String.format("%s_%s.dat", vin, ecu.getFileName());
    }

    @Override
    public Boolean supportsBackup() {
        return true;
    }

    @Override
    public void cancel() {
        // The flag is set before the runner is cancelled, so runCodingTask callbacks that arrive
        // in the meantime are already dropped.
        setCancelled(true);

        // codingTask is null until the first runCodingTask.
        if (codingTask != null) {
            codingTask.cancel();
        }
    }

    /**
     * Ready when the routine reports no failed precondition.
     */
    @Override
    public void checkProgrammingReady(final ReadyCallback callback) {
        // Uses sendMessage directly, so the whole ResponseMessage can be checked as a
        // RoutineControl reply instead of being cut by readData.
        adapter.sendMessage(new OutgoingMessage(VEHICLE_ADDRESS, CHECK_PROGRAMMING_PRECONDITIONS), new AdapterConnection.ResponseListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(ResponseMessage message) {
                // A negative reply, a service id other than 0x71 (0x31 + 0x40), or data that is
                // not exactly 4 bytes counts as not ready; the content of those 4 bytes is not
                // examined.
                if (message.isNegativeResponse() || message.getServiceId() != 0x71 || message.getData().length != 4) {
                    callback.onFailure();
                    return;
                }

                callback.onReady();
            }
        });
    }

    @Override
    public void scanEcus(Context context, ArrayList<EcuGroup> groups, ScanCallback callback) {
        // Resetting stopped, items and the index lets a new scan start after a stopped or finished
        // one.
        stopped = false;

        items = new ArrayList<>();
        currentIndex = -1;

        processNextEcu(context, groups, callback);
    }

    private void processNextEcu(final Context context, final ArrayList<EcuGroup> groups, final ScanCallback callback) {
        // A stop ends the chain silently: neither onEcu nor onDone is called afterwards.
        if (isStopped()) {
            return;
        }

        currentIndex++;

        // onEcu runs once more, with the index equal to groups.size(), before onDone; with 3
        // groups it sees 0, 1, 2 and 3.
        callback.onEcu(currentIndex);

        if (currentIndex >= groups.size()) {
            // Sorting happens once, after the last group, rather than each time an ECU is added.
            sortItems(context);

            callback.onDone();
            return;
        }

        // The group id serves as the ECU's address for both requests and for the Ecu built below.
        final byte address = groups.get(currentIndex).getGroupId();

        readIdentifier(address, new IdentifierCallback() {
            @Override
            public void onIdentifier(final String identifier) {
                // Nested inside the identifier callback, so the software list is read only after
                // the identifier has arrived, keeping the two requests for one address in order.
                readData(address, READ_SOFTWARE_LIST, new DataCallback() {
                    @Override
                    public void onData(byte[] data) {
                        // A stop during the software list read neither adds this ECU nor continues
                        // the scan.
                        if (isStopped()) {
                            return;
                        }

                        Ecu ecu = new Ecu(address, identifier);
                        ecu.setCafds(readCafds(data));

                        // An ECU without matching info is logged and left out of items, but the
                        // scan still goes on.
                        if (ecu.getEcuInfo(context) == null) {
                            Timber.e("Info missing: %02X %s", address, ecu.getIdentifier());
                        } else {
                            items.add(ecu);
                        }

                        processNextEcu(context, groups, callback);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Either failure skips this address and moves on to the next group; no
                        // error reaches the ScanCallback.
                        processNextEcu(context, groups, callback);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                processNextEcu(context, groups, callback);
            }
        });
    }

    /**
     * The software list: a count, then per entry its process class, 4 bytes id and the version
     * bytes major, minor, patch. The CAFD entries keep their order.
     */
    private EcuSelection readCafds(byte[] data) {
        EcuSelection cafds = new EcuSelection();

        // An empty payload gives a count of 0 and an empty selection; the count byte is read
        // unsigned, so it allows up to 255 entries.
        int count = data.length > 0 ? data[0] & 0xFF : 0;

        // Stops at the announced count or at the last whole 8-byte entry, whichever comes first,
        // so a cut-off list yields only complete entries. With a count of 2 and 17 bytes, offsets
        // 1 and 9 are read.
        for (int offset = 1; offset < 1 + count * 8 && offset + 8 <= data.length; offset += 8) {
            if (data[offset] == PROCESS_CLASS_CAFD) {
                // ByteBuffer reads big-endian by default, so 00 00 01 2C gives 300; the signed int
                // is negative when the top bit is set.
                int serial = ByteBuffer.wrap(data, offset + 1, 4).getInt();
                // The three version bytes are read unsigned, so 0xFF becomes 255, not -1.
                cafds.addItem(new Identity(serial, data[offset + 5] & 0xFF, data[offset + 6] & 0xFF, data[offset + 7] & 0xFF));
            }
        }

        return cafds;
    }

    /**
     * The control module voltage in mV.
     */
    @Override
    public void readBatteryLevel(final BatteryCallback callback) {
        readData(VEHICLE_ADDRESS, READ_BATTERY_VOLTAGE, new DataCallback() {
            @Override
            public void onData(byte[] data) {
                if (data.length < 2) {
                    callback.onFailure(new Exception("Battery level could not be read"));
                    return;
                }

                // Two big-endian bytes divided by 1000: the bytes 30 D4 give 12500, stored and
                // reported as 12.5. Any bytes after the first two are ignored.
                batteryVoltage = (((data[0] & 0xFF) << 8) + (data[1] & 0xFF)) / 1000d;

                callback.onBattery(batteryVoltage);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    @Override
    public void runCodingTask(final Ecu ecu, final EcuCollection ecus, final CodingTaskCallback callback) {
        // The cancel flag is cleared first, so a cancel from an earlier run does not silence this
        // one.
        setCancelled(false);
        callback.onBlockProgress(false, 0, 0);

        // A new runner replaces the old reference, so cancel reaches only the latest runner.
        codingTask = new CodingTaskRunner(ecu, ecus);
        codingTask.start(new CodingTaskRunner.Callback() {
            @Override
            public void onComplete(CodingBlocks codingBlocks) {
                // After a cancel, the runner's result is dropped and no callback runs.
                if (!isCancelled()) {
                    callback.onComplete(codingBlocks);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (!isCancelled()) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onProgress(int percent, double remaining) {
                if (!isCancelled()) {
                    callback.onBlockProgress(false, percent, remaining);
                }
            }
        });
    }

    /**
     * The three i-levels (factory, last, current), 8 bytes each: a 4-letter label, major, minor
     * and a 2-byte revision.
     */
    @Override
    public void readVehicleInfo(final VehicleInfoCallback callback) {
        readData(VEHICLE_ADDRESS, READ_I_LEVEL, new DataCallback() {
            @Override
            public void onData(byte[] data) {
                // Anything other than three 8-byte records is rejected, longer replies included.
                if (data.length != 24) {
                    callback.onFailure(new AdapterException("Invalid response length"));
                    return;
                }

                ControlUnitId[] levels = new ControlUnitId[3];
                for (int i = 0; i < 3; i++) {
                    levels[i] = new ControlUnitId();
                    // Record i starts at i * 8, so the second label is bytes 8 to 11; the bytes
                    // are decoded with the platform default charset.
                    levels[i].setLabel(new String(data, i * 8, 4));
                    levels[i].setMajor(data[i * 8 + 4] & 0xFF);
                    levels[i].setMinor(data[i * 8 + 5] & 0xFF);
                    // The revision is big-endian: the bytes 01 F4 give 500.
                    levels[i].setRevision(((data[i * 8 + 6] & 0xFF) << 8) + (data[i * 8 + 7] & 0xFF));
                }

                EcuIdentSet identSet = new EcuIdentSet();
                identSet.setFirst(levels[0]);
                identSet.setSecond(levels[1]);
                identSet.setThird(levels[2]);

                // Stored through setVehicleInfo before the callback runs.
                setVehicleInfo(identSet);
                callback.onVehicleInfo(identSet);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * The vehicle order, at least its fixed header (16 bytes) and one list marker.
     */
    @Override
    public void readVehicleOrder(final VehicleOrderCallback callback) {
        readData(VEHICLE_ADDRESS, READ_VEHICLE_ORDER, new DataCallback() {
            @Override
            public void onData(byte[] data) {
                // Shorter replies fail here; longer ones are passed whole to EcuHeader.
                if (data.length < 17) {
                    callback.onFailure(new AdapterException("Invalid response length"));
                    return;
                }

                setVehicleOrder(new EcuHeader(data));
                // Passes the vehicleOrder field rather than the new EcuHeader, so this relies on
                // setVehicleOrder having stored it.
                callback.onVehicleOrder(vehicleOrder);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    @Override
    public void complete(CompletionCallback callback) {
        // Completes at once, without sending any request.
        callback.onDone();
    }

    @Override
    public void readVin(final VinCallback callback) {
        readData(VEHICLE_ADDRESS, READ_VIN, new DataCallback() {
            @Override
            public void onData(byte[] data) {
                // Decoded with the platform default charset.
                String vinResult = new String(data);

                // A reply of 17 '0' characters counts as a failure. After any failure the vin
                // field keeps its previous value, and the exception is not passed on because
                // VinCallback.onFailure takes no argument.
                if (vinResult.length() != 17 || vinResult.equals("00000000000000000")) {
                    callback.onFailure();
                    return;
                }

                vin = vinResult;
                callback.onVin(vin);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }
        });
    }
}
