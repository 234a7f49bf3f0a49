package de.belrafen.bimmercode.asynctasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.ValueMask;
import de.belrafen.bimmercode.models.ValueMaskDeserializer;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.Ecu;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Loads, decrypts and filters the coding options of an ECU. A missing file, a decryption failure,
 * data that is no JSON list or an empty filtered list all end in onNoData.
 */
public class EcuDataLoadTask extends AsyncTask {

    public interface EcuDataLoadListener {
        void onNoData();
        void onDataLoaded(ArrayList<CodingOption> ecuModels);
    }

    private Ecu ecu;
    private Integer series;
    private Boolean showHidden;
    private EcuCollection filter;
    private EcuDataLoadListener listener;
    private ArrayList<CodingOption> ecuModels;

    /**
     * Data loader for the coding options of an ECU.
     * @param ecu             The ECU model for which the coding options are to be loaded.
     */
    public EcuDataLoadTask(Ecu ecu, Integer series, Boolean showHidden, EcuCollection filter, EcuDataLoadListener finishedTaskListener) {
        this.ecu = ecu;
        this.series = series;
        this.showHidden = showHidden;
        this.filter = filter;
        this.listener = finishedTaskListener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The data file is the ECU identifier plus ".enc" inside FileUtils.getDataPath().
        final String dataFile = this.ecu.getIdentifier() + ".enc";

        try {
            File inputFile = new File(FileUtils.getDataPath() + File.separator + dataFile);
            // Returning here leaves ecuModels null, which onPostExecute reports as no data.
            if (!inputFile.exists()) {
                return null;
            }

            // A decryption failure jumps to the catch below, leaving ecuModels null.
            byte[] decrypted = FileDecompression.decryptFile(inputFile, ExternalLib.getDataKey(), ExternalLib.getDataIv());
            String modelData = new String(decrypted);

            StringReader stringReader = new StringReader(modelData);
            JsonReader reader = new JsonReader(stringReader);

            Gson g = (new GsonBuilder()).registerTypeAdapter(ValueMask.class, new ValueMaskDeserializer()).create();
            Type collectionType = new TypeToken<ArrayList<CodingOption>>() {}.getType();

            ArrayList<CodingOption> ecuModels = g.fromJson(reader, collectionType);
            // An empty file gives null, which onPostExecute reports as no data.
            if (ecuModels == null) {
                return null;
            }

            ArrayList<CodingOption> correctedEcuModels = new ArrayList<>();
            for (CodingOption ecuModel: ecuModels) {
                // Checked per item, so a cancel stops filtering early. AsyncTask then calls
                // onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                // Skip unsupported items while the showHidden flag is set, and items the filter does not accept.
                if ((!ecuModel.getSupportedForId8() && showHidden) || !filter.hasPendingChange(ecuModel)) {
                    continue;
                }

                // Exclude CBs that do not support the current series (if any series available)
                ArrayList<Integer> seriesSupported = ecuModel.getSeriesIds();
                // Series 0 disables this filter. A null or empty supported list accepts every
                // series. E.g. series 5 with supported [3, 4] is skipped, and series 5 with [] is
                // kept.
                if (this.series != 0 && seriesSupported != null && seriesSupported.size() > 0 && !seriesSupported.contains(this.series)) {
                    Timber.i("%s not supported for selected series %d. Supported series: %s", ecuModel.getName(), this.series, TextUtils.join(", ", ecuModel.getSeries()));
                    continue;
                }

                // Exclude CBs that do not support a specific ECU variant
                ArrayList<String> excludedECUVariants = ecuModel.getExcludedEcuVariants();
                // Variants are compared against ecu.getFileName(), not against the identifier used
                // for the data file.
                if (excludedECUVariants != null && excludedECUVariants.contains(this.ecu.getFileName())) {
                    continue;
                }

                correctedEcuModels.add(ecuModel);
            }

            // Assigned only after the whole loop, so a partly filtered list is never published.
            this.ecuModels = correctedEcuModels;
        } catch (FileDecompression.FileDecompressionException | JsonParseException e) {
            // No options are set, so the listener is told that there is no data.
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // A list that is empty after filtering is reported the same way as a missing file.
        if (this.ecuModels != null && this.ecuModels.size() > 0) {
            this.listener.onDataLoaded(this.ecuModels);
        } else {
            this.listener.onNoData();
        }
    }
}
