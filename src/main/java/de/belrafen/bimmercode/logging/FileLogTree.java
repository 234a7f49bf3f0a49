/*
 * Timber tree that appends each logged message as one encrypted, timestamped line to a per-day
 * file under the app's private files directory. The log callback drops priority, tag and throwable
 * and passes only the message to writeLog. writeLog creates the logs folder and the day's file
 * when they are missing, prefixes the time to the millisecond, encrypts the line with AESCrypt
 * under the password from ExternalLib and appends it. Security and I/O errors are printed and
 * swallowed, so a failed write never reaches the logging caller.
 */
package de.belrafen.bimmercode.logging;

import android.content.Context;

import com.scottyab.aescrypt.AESCrypt;

import de.belrafen.bimmercode.external.ExternalLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class FileLogTree extends Timber.Tree {

    private Context context;

    public FileLogTree(Context context) {
        this.context = context;
    }

    private void writeLog(String message) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String date = dateFormat.format(new Date());
            SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.getDefault());
            String fullDate = fullDateFormat.format(new Date());

            // The day-only date in the name makes all messages of one day share one file.
            String name = "BimmerCode" + "-" + date + ".info.log";

            File logsDirectory = new File(context.getFilesDir(), "logs");
            if (!logsDirectory.exists()) {
                logsDirectory.mkdir();
            }

            File file = new File(logsDirectory, name);
            file.createNewFile();
            file.setReadable(true);
            if (file.exists()) {
                String logMessage = "[" + fullDate + "] " + message;

                // Each line is stored encrypted
                logMessage = AESCrypt.encrypt(ExternalLib.getLogPassword(), logMessage) + "\n";

                try (OutputStream fileOutputStream = new FileOutputStream(file, true)) {
                    fileOutputStream.write(logMessage.getBytes());
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        writeLog(message);
    }
}
