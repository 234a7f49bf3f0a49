package de.belrafen.bimmercode.models;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import timber.log.Timber;
import android.content.Context;
import android.content.Intent;

import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/*
 * Class to handle backup files
 */

public class BackupManager {
    /**
     * Writes the blocks to one file per VIN, ECU name and coding index, then reads the file back
     * and compares. Returns true only when the stored content matches or a backup already exists.
     */
    public static boolean saveBackup(Context context, String vin, EcuCodingRecord ecu, CodingBlocks codingBlocks) {
        // All three parts of the file name must be present, else nothing is written.
        if (ecu.getMapping() == null) return false;
        if (ecu.getMapping().getName() == null) return false;
        if (ecu.getMapping().getCodingIndex() == null) return false;

        return saveBackup(context, buildBackupFileName(vin, ecu), codingBlocks);
    }

    /**
     * The same for a backup file name that the caller builds (the F and G series').
     */
    public static boolean saveBackup(Context context, String backupFileName, CodingBlocks codingBlocks) {
        // Create backups directory
        final File backupsDirectory = new File(BackupManager.getBackupDirectory(context));
        if (!backupsDirectory.exists() && !backupsDirectory.mkdirs()) {
            Timber.e("Backups dir could not be created");
            return false;
        }

        File file = new File(backupsDirectory.getAbsolutePath(), backupFileName);

        // No need to override existing file
        if (file.exists()) {
            Timber.e("Using existing backup: %s", backupFileName);
            return true;
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;

        try {
            fileWriter = new FileWriter(file, true);
            bufferedWriter = new BufferedWriter(fileWriter);
            printWriter = new PrintWriter(bufferedWriter);

            // One line per block: the id as four uppercase hex digits, followed directly by the
            // data in hex. Id 0x3000 gives a line starting "3000".
            for (CodingBlock codingBlock : codingBlocks.getBlocks()) {
                String text = String.format("%04X%s",
                        codingBlock.getId(),
                        AdapterErrorChecker.bytesToHex(codingBlock.getData()));
                printWriter.println(text);
            }

        } catch (IOException ex) {
            Timber.e("Failed to write backup: %s", backupFileName);
            // Removed, so that the next save does not take it for a good backup.
            file.delete();
            return false;

        } finally {
            try {
                // Closing the outermost writer flushes the buffered lines; the later closes act on
                // streams that are already closed.
                if (printWriter != null) printWriter.close();
                if (bufferedWriter != null) bufferedWriter.close();
                if (fileWriter != null) fileWriter.close();
            } catch (IOException e) {
                // Do nothing
            }
        }

        // Ensure file was written correctly
        CodingBlocks backupBlocks = loadBackup(context, backupFileName);
        if (backupBlocks == null) {
            Timber.e("Result coding data could not be read: %s", backupFileName);
            file.delete();
            return false;
        }

        if (!codingBlocks.equals(backupBlocks)) {
            Timber.e("Result coding data does not match: %s", backupFileName);
            file.delete();
            return false;
        }

        Timber.e("Stored backup successfully: %s", backupFileName);

        // Notify local listeners that a backup was stored
        Intent intent = new Intent(VehicleInterface.backupSavedKey);
        // Sent only after the read-back matched.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        return true;
    }


    /**
     * Builds backup file name from coding info
     *
     * @return
     */
    private static String buildBackupFileName(String vin, EcuCodingRecord ecu) {
        return String.format("%s_%s_%s.dat",
                vin,
                ecu.getMapping().getName(),
                ecu.getMapping().getCodingIndex());
    }


    /**
     * Returns backed up coding for given vin and ecu
     *
     * @return
     */
    public static CodingBlocks loadBackup(Context context, String vin, EcuCodingRecord ecu) {
        return loadBackup(context, buildBackupFileName(vin, ecu));
    }

    public static CodingBlocks loadBackup(Context context, String backupFileName) {
        // Returns null when no backup exists for this VIN and ECU or when reading fails; an empty
        // file gives an empty block set.
        final File storageDirectory = new File(BackupManager.getBackupDirectory(context));
        final File codingFile = new File(storageDirectory.getAbsolutePath(), backupFileName);
        if (!codingFile.exists()) {
            return null;
        }

        BufferedReader reader = null;
        String currentLine;
        CodingBlocks result = new CodingBlocks();

        try {
            //Create reader
            reader = new BufferedReader(new FileReader(codingFile));
            // pull in each line
            currentLine = reader.readLine();
            while (currentLine != null) {
                // The first four characters are the id in hex; the rest of the line is the data.
                Integer id = Integer.parseInt(currentLine.substring(0, 4), 16);
                byte[] data = AdapterErrorChecker.hexToBytes(currentLine.substring(4));
                result.addBlock(new CodingBlock(id, data));
                // read next line
                currentLine = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            result = null;
        }

        try {
            if (reader != null) reader.close();
        } catch (IOException e) {
            // Do nothing
        }
        return result;
    }


    /**
     * Returns content of provided backup file
     *
     * @param file
     * @return
     */
    public static CodingBlocks readBackupFile(File file) {
        // Same line format as loadBackup, but for any given file.
        BufferedReader reader = null;
        String currentLine;
        CodingBlocks result = new CodingBlocks();

        try {
            //Create reader
            reader = new BufferedReader(new FileReader(file));
            // pull in each line
            currentLine = reader.readLine();
            while (currentLine != null) {
                Integer id = Integer.parseInt(currentLine.substring(0, 4), 16);
                byte[] data = AdapterErrorChecker.hexToBytes(currentLine.substring(4));
                result.addBlock(new CodingBlock(id, data));
                // read next line
                currentLine = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            result = null;
        }

        try {
            if (reader != null) reader.close();
        } catch (IOException e) {
            // Do nothing
        }
        return result;
    }


    public static boolean deleteBackup(Context context, String backupFileName) {
        return new File(BackupManager.getBackupDirectory(context), backupFileName).delete();
    }


    // Returns directory for backups
    private static String getBackupDirectory(Context context) {
        File dataDirectory = context.getExternalFilesDir(null);
        // Backups live in a "Backups" folder under the app's external files directory.
        return new File(dataDirectory.getAbsolutePath() + "/Backups").getAbsolutePath();
    }
}
