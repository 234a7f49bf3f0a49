package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The ambient lighting colour library of the ECU (Ecu.TYPE_TERTIARY).
 */
public class AmbientLightingColorLibraryColorsActivity extends AppCompatActivity {
}
