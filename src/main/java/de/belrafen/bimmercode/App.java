package de.belrafen.bimmercode;

import android.app.Application;
import android.content.Context;

import de.belrafen.bimmercode.logging.FileLogTree;

import timber.log.Timber;

/**
 * The application: holds the app context and the session's state (demo mode).
 */
public class App extends Application {
    private static App instance;

    private boolean demoMode;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        Timber.plant(new FileLogTree(this));
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }
}
