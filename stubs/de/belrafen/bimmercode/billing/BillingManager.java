package de.belrafen.bimmercode.billing;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers that the app
 * is not unlocked; only a test's own call to setUnlocked changes that.
 */
public class BillingManager {
    private static final BillingManager instance = new BillingManager();

    private boolean unlocked;

    public static BillingManager getInstance() {
        return instance;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /** For tests only. */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
