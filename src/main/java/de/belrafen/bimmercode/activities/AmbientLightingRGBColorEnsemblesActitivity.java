package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The RGB ambient lighting ensembles of the ECU (Ecu.TYPE_BASIC and TYPE_PRIMARY).
 */
public class AmbientLightingRGBColorEnsemblesActitivity extends AppCompatActivity {
}
