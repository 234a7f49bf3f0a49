package de.belrafen.bimmercode;

import android.app.Application;
import android.content.Context;

import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.models.VehicleInterface;
import de.belrafen.bimmercode.adapter.BluetoothAdapter;
import de.belrafen.bimmercode.adapter.MockElmAdapter;
import de.belrafen.bimmercode.adapter.SocketAdapter;
import de.belrafen.bimmercode.adapter.UsbElmAdapter;
import de.belrafen.bimmercode.logging.FileLogTree;

import timber.log.Timber;

/**
 * The application: holds the app context and the session's state (the adapter, demo mode).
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

    /**
     * Builds the adapter for a type of R.array.interface_type_values, closing the one before.
     */
    public void setAdapterType(String type) {
        if (adapter != null) {
            adapter.disconnect();
        }

        switch (type) {
            case "sim":
                // the demo car
                adapter = new MockElmAdapter(this, "demo_car.json");
                break;
            case "obdlink_bluetooth":
                adapter = new BluetoothAdapter(this);
                break;
            case "wifi":
                adapter = new SocketAdapter(this);
                break;
            case "usb":
                adapter = new UsbElmAdapter(this);
                break;
        }
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }
}
