package de.belrafen.bimmercode.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.utils.RatingPrompt;

/**
 * The start screen: connect to an adapter, or try the app in demo mode.
 */
public class MainActivity extends AppCompatActivity {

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
    }

    private void openConnectScreen(boolean demoMode) {
        App.getInstance().setDemoMode(demoMode);
    }
}
