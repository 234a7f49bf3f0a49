/*
 * Shows the purchase screen, whose button hands the purchase to BillingManager. The result
 * callback closes the screen when the purchase went through; otherwise it leaves the screen open
 * with an error dialog, so the user can try again.
 */
package de.belrafen.bimmercode.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.billing.BillingManager;

/**
 * The purchase screen that EcuActivity opens while the app is not unlocked: it says so and offers
 * the purchase through the billing service. A declined purchase leaves the app locked.
 */
public class PurchaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        findViewById(R.id.purchase_button).setOnClickListener(view ->
                BillingManager.getInstance().purchase(this, purchased -> {
                    // On success the screen finishes and returns at once, so the failure dialog is
                    // never built for a finishing screen.
                    if (purchased) {
                        finish();
                        return;
                    }

                    new MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.purchase_failed)
                            .setMessage(R.string.purchase_failed_message)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }));
    }
}
