package de.belrafen.bimmercode.api;

/**
 * Stand-in for the cloud data service, which can't be had here. It answers that the coding data is
 * not unlocked; only a test's own call to setAlwaysUnlocked changes that.
 */
public class CloudDataManager {
    private static final CloudDataManager instance = new CloudDataManager();

    private boolean alwaysUnlocked;

    public static CloudDataManager getInstance() {
        return instance;
    }

    public boolean isAlwaysUnlocked() {
        return alwaysUnlocked;
    }

    /** For tests only. */
    public void setAlwaysUnlocked(boolean alwaysUnlocked) {
        this.alwaysUnlocked = alwaysUnlocked;
    }
}
