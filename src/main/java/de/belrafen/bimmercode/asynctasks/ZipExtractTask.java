/*
 * Extracts the zip asset bundled with the app into the app data directory in the background,
 * creating directories as entries need them and overwriting files that already exist. The success
 * flag is set true only after every entry is written. It is the single result onPostExecute reads
 * to choose between onSuccess and onFailure, and the return value of doInBackground is always
 * null.
 */
package de.belrafen.bimmercode.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.keys.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractTask extends AsyncTask {
    private final ZipExtractListener listener;
    /**
     * This is a Boolean object, so it must be assigned before onPostExecute unboxes it.
     * doInBackground sets it to false first.
     */
    private Boolean success;

    public interface ZipExtractListener {
        void onFailure();
        void onSuccess();
    }

    /**
     * Task to extract the assets zip file contents into the app data directory.
     * @param listener The listener to inform on finish (or failure).
     */
    public ZipExtractTask(ZipExtractListener listener) {
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Object[] params) {
        success = false;

        String dataDirectoryPath = FileUtils.getDataPath();

        File dataDir = new File(dataDirectoryPath);
        // Fails if the directory already exists, so the result is ignored.
        dataDir.mkdir();

        try {
            Context c = App.getInstance().getContext();
            InputStream is = c.getAssets().open("bimmercode_data.zip");
            final int BUFFER = 8 * 1024;

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;

            try {
                while ((ze = zis.getNextEntry()) != null) {
                    // Create output path.
                    File file = new File(dataDir, ze.getName());

                    // If it's a directory.
                    File unzipFile = (ze.isDirectory()) ? file : file.getParentFile();

                    // When a needed directory can neither be found nor created, the task returns
                    // with success still false, so onFailure is called. Files already extracted
                    // are left in place.
                    if (!unzipFile.isDirectory() && !unzipFile.mkdirs()) {
                        return null;
                    }

                    // Write file.
                    if (!ze.isDirectory()) {
                        FileOutputStream fout = new FileOutputStream(file);
                        byte data[] = new byte[BUFFER];
                        int count;

                        try {
                            // zis.read returns -1 at the end of the current entry, not of the
                            // whole archive, so each file receives only its own bytes.
                            while ((count = zis.read(data)) != -1) {
                                fout.write(data, 0, count);
                            }
                        } finally {
                            // Closing in finally releases the file even when a write throws.
                            fout.close();
                        }
                    }
                }
            } finally {
                // Closing the zip stream also closes the buffered asset stream it wraps.
                zis.close();
            }

            // Reached only after every entry has been processed without an exception. Any
            // IOException skips this line, leaving success false and producing onFailure.
            success = true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        if (this.success) {
            this.listener.onSuccess();
        } else {
            this.listener.onFailure();
        }
    }
}
