/*
 * Imports backup files the user picked, on a background thread. For each URI it matches the
 * display name against filename patterns to choose a kind, copies the content into the cache
 * directory, and checks it with that kind's loader or verifier. Only then does it copy the file
 * over any same-named file in that kind's storage directory. doInBackground handles the URIs in
 * order and stops at the first failure, so files imported before it stay in place. The error, or
 * null, goes to onPostExecute, which calls exactly one listener method on the UI thread.
 */
package de.belrafen.bimmercode.asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.codingtasks.UnlockCodeTask;
import de.belrafen.bimmercode.coding.Backup;
import de.belrafen.bimmercode.exceptions.BackupImportException;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.BackupManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The task's result is the error itself, and null means every URI was imported.
 */
public class BackupImportTask extends AsyncTask<ArrayList<Uri>, Void, BackupImportException> {

    public interface BackupImportListener {
        void onError(BackupImportException e);
        void onSuccess();
    }

    private Context context;
    private BackupImportListener listener;

    public BackupImportTask(Context context, BackupImportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Imports one URI. Rejected files raise BackupImportException with a localized message and the
     * file name, while stream failures raise IOException.
     */
    private void importBackup(Uri uri) throws BackupImportException, IOException {
        ContentResolver resolver = context.getContentResolver();

        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new BackupImportException(context.getString(R.string.file_read_error), null);
        }

        String filename = FileUtils.getFileName(context, uri);

        // Kind codes: 0 is unrecognized, 1 covers two name forms checked through Backup, 2 is
        // checked through BackupManager, and 3 is an FSC file. For example, 17 alphanumerics, an
        // underscore, six alphanumerics and ".dat" give kind 1.
        int type = 0;
        if (Pattern.compile("^[a-zA-Z0-9]{17}_[a-zA-Z0-9]{6}[.]dat$").matcher(filename).matches()) {
            type = 1;
        }
        if (Pattern.compile("^[a-zA-Z0-9]{17}_[a-zA-Z0-9]{2}_[a-zA-Z0-9]{6}[.]dat$").matcher(filename).matches()) {
            type = 1;
        }
        // This and the next pattern are tried only while no kind has matched yet.
        if (type == 0 && Pattern.compile("^[a-zA-Z0-9]{17}_[a-zA-Z0-9_]*_C[0-9A-F]{2}.dat$").matcher(filename).matches()) {
            type = 2;
        }
        if (type == 0 && Pattern.compile("^FSC_[a-zA-Z0-9]{7}_[0-9A-F]{8}.FSC$").matcher(filename).matches()) {
            type = 3;
        }

        // An unrecognized name is rejected before anything is written. The input stream is closed
        // here because it is already open.
        if (type == 0) {
            in.close();
            throw new BackupImportException(context.getString(R.string.invalid_backup), filename);
        }

        File targetFile = null;
        if (type == 1 || type == 2) {
            targetFile = new File(Backup.getBackupDir(context), filename);
        } else if (type == 3) {
            targetFile = new File(UnlockCodeTask.getStorageDir(), filename);
        }

        // Staging in the cache means a file that fails the check below never replaces an existing
        // file in the target directory.
        File tmpFile = new File(context.getCacheDir(), filename);
        OutputStream out = new FileOutputStream(tmpFile);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        out.flush();
        out.close();
        in.close();

        // The loaders return null, or false for the verifier, when the copied content cannot be
        // read as that kind.
        if (type == 1) {
            if (Backup.loadFromFile(tmpFile) == null) {
                throw new BackupImportException(context.getString(R.string.invalid_backup), filename);
            }
        } else if (type == 2) {
            if (BackupManager.readBackupFile(tmpFile) == null) {
                throw new BackupImportException(context.getString(R.string.invalid_backup), filename);
            }
        } else if (type == 3) {
            if (!UnlockCodeTask.verifyFile(tmpFile)) {
                throw new BackupImportException(context.getString(R.string.invalid_backup), filename);
            }
        }

        // Overwrite the file, if it exists.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        // Copies the checked cache copy into the directory chosen for its kind.
        FileUtils.copyFile(tmpFile, targetFile);
    }

    @Override
    protected BackupImportException doInBackground(ArrayList<Uri>[] uris) {
        try {
            // Only the first list passed to execute is used. The first exception ends the loop, so
            // the remaining URIs are skipped.
            for (Uri uri: uris[0]) {
                importBackup(uri);
            }

            return null;
        } catch (BackupImportException e) {
            return e;
        } catch (IOException e) {
            // IO errors carry only their message, with no file name.
            return new BackupImportException(e.getMessage(), null);
        }
    }

    @Override
    protected void onPostExecute(BackupImportException error) {
        if (error != null) {
            this.listener.onError(error);
        } else {
            this.listener.onSuccess();
        }
    }
}
