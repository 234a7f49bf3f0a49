package de.belrafen.bimmercode;

import android.app.Application;
import android.content.Context;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.logging.FileLogTree;
import de.belrafen.bimmercode.models.VehicleInterface;

import timber.log.Timber;

/**
 * The application: holds the app context and the session's state (demo mode).
 */
public class App extends Application {
    private static App instance;

    private boolean demoMode;
    private AdapterConnection adapter;
    private VehicleInterface vehicleInterface;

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

    public AdapterConnection getAdapter() {
        return adapter;
    }

    public VehicleInterface getVehicleInterface() {
        return vehicleInterface;
    }

    public void setVehicleInterface(VehicleInterface vehicleInterface) {
        this.vehicleInterface = vehicleInterface;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }
}
