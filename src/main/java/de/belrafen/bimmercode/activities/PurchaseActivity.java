package de.belrafen.bimmercode.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The purchase screen that EcuActivity opens while the app is not unlocked.
 */
public class PurchaseActivity extends AppCompatActivity {
}
