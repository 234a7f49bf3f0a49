/*
 * Builds the absolute path of the data folder under the application context's files directory; the
 * folder is neither created nor checked here.
 */
package de.belrafen.bimmercode.keys;

import java.io.File;

import de.belrafen.bimmercode.App;

/**
 * The data folder under the app's files directory, where the bundled data zip is unpacked: the
 * ECU infos, the option files and the coding data descriptions all live in it.
 */
public class FileUtils {
    private static final String DATA_FOLDER = "data";

    public static String getDataPath() {
        return new File(App.getInstance().getContext().getFilesDir(), DATA_FOLDER).getAbsolutePath();
    }
}
