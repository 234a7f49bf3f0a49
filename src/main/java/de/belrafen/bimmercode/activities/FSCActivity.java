package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The FSC records of the ECU passed under the ecu extra.
 */
public class FSCActivity extends AppCompatActivity {
}
