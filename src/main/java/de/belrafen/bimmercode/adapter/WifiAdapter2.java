/*
 * A BluetoothAdapter variant that refuses to connect while WiFi is off, reporting WIFI_DISABLED
 * through onConnectionError. Otherwise it passes the device, the init sequence and the callback
 * unchanged to BluetoothAdapter.connect.
 */
package de.belrafen.bimmercode.adapter;

import timber.log.Timber;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;

import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.adapter.settings.InitSequence;

public class WifiAdapter2 extends BluetoothAdapter {

    public WifiAdapter2(Context context) {
        super(context);
    }

    @Override
    public void connect(BluetoothDevice device, InitSequence initSequence, ConnectionCallback callback) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled() == false){
            Timber.e("WiFi disabled");
            callback.onConnectionError(new ConnectionException(ConnectionException.ErrorType.WIFI_DISABLED));
            return;
        }
        super.connect(device,initSequence,callback);
    }
}
