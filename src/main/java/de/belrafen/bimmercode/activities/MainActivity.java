/*
 * Shows the start screen, whose two buttons set the app-wide demo flag and then open the adapter
 * connection screen, asks RatingPrompt once per fresh start, and unpacks the bundled data in the
 * background. The unpacking is keyed on the app's last update time, kept in the default shared
 * preferences: it runs only when the stored time differs from the installed one. The time is
 * written only after ZipExtractTask reports success, so a failed run is tried again on the next
 * start.
 */
package de.belrafen.bimmercode.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.utils.RatingPrompt;
import timber.log.Timber;

/**
 * The start screen: connect to an adapter, or try the app in demo mode.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Preference key under which the update time of the last successful unpack is stored.
     */
    private static final String DATA_VERSION = "data_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.connect_button).setOnClickListener(v -> openConnectScreen(false));
        findViewById(R.id.demo_button).setOnClickListener(v -> openConnectScreen(true));

        // Counted once per start, not again when the screen is recreated (rotation).
        if (savedInstanceState == null) {
            RatingPrompt.showRatingPrompt(this, false);
        }

        extractData();
    }

    /**
     * Unpacks the bundled data zip into the data folder on the first start and after each update of
     * the app, which brings the data zip it was built with.
     */
    private void extractData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        long version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        // The -1 default never equals a real update time, so the first start always unpacks; if
        // the package lookup failed, 0 is compared and later stored like any other value.
        if (preferences.getLong(DATA_VERSION, -1) == version) {
            return;
        }

        // Copied into a final local because the listener captures it, and version itself is
        // assigned in two places above.
        final long dataVersion = version;
        new ZipExtractTask(new ZipExtractTask.ZipExtractListener() {
            @Override
            public void onFailure() {
                Timber.e("The bundled data could not be unpacked");
            }

            @Override
            public void onSuccess() {
                preferences.edit().putLong(DATA_VERSION, dataVersion).apply();
            }
        }).execute();
    }

    private void openConnectScreen(boolean demoMode) {
        App.getInstance().setDemoMode(demoMode);
        startActivity(new Intent(this, ConnectAdapterActivity.class));
    }
}
