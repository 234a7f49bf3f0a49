/*
 * Builds a CodingDescription in the background from each CAFD file path an Ecu reports, then hands
 * the list or an error to a callback on the UI thread. doInBackground returns an exception as its
 * result instead of throwing it, and null means success. On success onPostExecute reads the
 * descriptions field filled during the background run. A cancelled task calls neither callback
 * method.
 */
package de.belrafen.bimmercode.asynctasks;

import android.os.AsyncTask;

import de.belrafen.bimmercode.exceptions.CodingDataDescriptionException;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.CodingDescription;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the coding data descriptions of an ECU.
 */
public class CodingDataDescriptionsTask extends AsyncTask {

    public interface CodingDataDescriptionsCallback {
        void onError(Exception error);
        void onSuccess(ArrayList<CodingDescription> descriptions);
    }

    /**
     * Filled on the background thread and read in onPostExecute on the UI thread.
     */
    private ArrayList<CodingDescription> descriptions;
    private CodingDataDescriptionsCallback listener;
    private Ecu ecu;

    /**
     * Instantiate the (background) task, which loads the coding data descriptions.
     * @param ecu            The ECU model for which the coding data descriptions should be loaded.
     * @param listener       Listener to return to once the operation is over.
     */
    public CodingDataDescriptionsTask(Ecu ecu, CodingDataDescriptionsCallback listener) {
        this.ecu = ecu;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A null ECU or missing CAFD identifiers are reported through onError before any file is
        // opened.
        if (ecu == null) {
            return new CodingDataDescriptionsTaskException("Trying to load coding data description with invalid ECU.");
        }

        if (ecu.hasMissingCafds()) {
            return new CodingDataDescriptionsTaskException("Trying to load coding data description with corrupted identifiers.");
        }

        this.descriptions = new ArrayList<>();
        try {
            ArrayList<String> paths = ecu.getCafdFiles();
            if (paths != null) {
                // Creates one description per path, in the order getCafdFiles returns. The first
                // file that throws ends the loop, and its message becomes the task error, so the
                // partial list is never delivered.
                for (String filepath: paths) {
                    CodingDescription description = new CodingDescription(new File(filepath));
                    this.descriptions.add(description);
                }
            } else {
                return new CodingDataDescriptionsTaskException("Invalid filepaths");
            }
        } catch (CodingDataDescriptionException e) {
            return new CodingDataDescriptionsTaskException(e.getMessage());
        }

        if (isCancelled()) {
            return null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object _error) {
        super.onPostExecute(_error);

        if (isCancelled()) {
            return;
        }

        // _error is either null or a CodingDataDescriptionsTaskException from doInBackground, so
        // the cast holds.
        if (_error != null) {
            this.listener.onError((Exception) _error);
        } else {
            this.listener.onSuccess(this.descriptions);
        }
    }

    /**
     * It is an inner, non-static class, so each instance keeps a reference to the task that
     * created it.
     */
    public class CodingDataDescriptionsTaskException extends Exception {
        public CodingDataDescriptionsTaskException(String message) {
            super(message);
        }
    }
}
