/*
 * Runs the CID reset sequence as soon as the screen is created, on the current vehicle interface
 * cast to VehicleCodingTask. The sequence's listener callbacks are mirrored onto the screen:
 * progress values go to the progress bar, and the done or error callback sets the final status
 * text.
 */
package de.belrafen.bimmercode.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.cidreset.CidResetSequence;
import de.belrafen.bimmercode.models.VehicleCodingTask;

/**
 * The video-in-motion unlock that EcuActivity offers after coding the head unit: runs the CID
 * reset sequence (the display off, key presses on the controller, the display on) and shows its
 * progress and result.
 */
public class VimUnlockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vim_unlock);

        LinearProgressIndicator progressIndicator = findViewById(R.id.progress_indicator);
        TextView statusText = findViewById(R.id.status_text_view);

        // The cast requires App's vehicle interface to be a VehicleCodingTask here; any other type
        // throws a ClassCastException before the sequence starts.
        new CidResetSequence((VehicleCodingTask) App.getInstance().getVehicleInterface(), new CidResetSequence.ResetListener() {
            @Override
            public void onProgress(int progress) {
                progressIndicator.setProgress(progress);
            }

            @Override
            public void onDone() {
                statusText.setText(R.string.vim_unlock_success);
            }

            @Override
            public void onError() {
                statusText.setText(R.string.vim_unlock_error);
            }
        }).startCidReset();
    }
}
