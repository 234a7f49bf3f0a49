package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The ambient lighting colour ensembles of the ECU (Ecu.TYPE_SECONDARY).
 */
public class AmbientLightingColorEnsemblesActitivity extends AppCompatActivity {
}
