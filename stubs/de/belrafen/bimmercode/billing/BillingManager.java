package de.belrafen.bimmercode.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers that the app
 * is not unlocked and declines every purchase; only a test's own call to setUnlocked changes that.
 */
public class BillingManager {
    private static final BillingManager instance = new BillingManager();

    private boolean unlocked;

    public static BillingManager getInstance() {
        return instance;
    }

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /** There is no store here: the purchase is declined. */
    public void purchase(Activity activity, PurchaseListener listener) {
        listener.onPurchaseFinished(false);
    }

    /** For tests only. */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
