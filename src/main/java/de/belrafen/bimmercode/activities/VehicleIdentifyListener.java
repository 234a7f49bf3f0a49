/*
 * Checks the series number from SeriesDetector against the adapter in use and the init sequence
 * that connected, then opens the car screen or shows an error through the owning
 * ConnectionListener's activity. On a detection error it runs the automatic protocol fallback: a
 * CAN attempt under the "automatic" setting is followed by one K-Line attempt, and that attempt's
 * new listener holds a KLineInitSequence, so a second error ends in the error dialog.
 */
package de.belrafen.bimmercode.activities;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.SocketAdapter;
import de.belrafen.bimmercode.adapter.UsbElmAdapter;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.adapter.settings.KLineInitSequence;
import de.belrafen.bimmercode.models.SeriesDetector;

class VehicleIdentifyListener implements SeriesDetector.SeriesCallback {

    final ConnectionListener connectionListener;

    VehicleIdentifyListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Results from the series detector
     */
    @Override
    public void onSeriesDetected(int seriesResult) {
        // Drops the result if the user cancelled while detection was running.
        if (connectionListener.activity.cancelled) {
            return;
        }
        // A result of 0 means no series was found.
        if (seriesResult == 0) {
            connectionListener.activity.showConnectionError(connectionListener.activity.getString(R.string.car_connection_error_message), false, false);
            return;
        }
        // Series 2 and 3 are rejected for UsbElmAdapter and SocketAdapter, and the dialog offers
        // the website button.
        if ((seriesResult == 3 || seriesResult == 2)
                && (App.getInstance().getAdapter() instanceof UsbElmAdapter || App.getInstance().getAdapter() instanceof SocketAdapter)) {
            // these adapters are not supported for series 2 and 3
            connectionListener.activity.showConnectionError(connectionListener.activity.getString(R.string.adapter_not_supported_error_message), false, true);
            return;
        }
        // Reaching this point over K-Line still fails if the current adapter reports no K-Line
        // support.
        if (connectionListener.initSequence instanceof KLineInitSequence && !App.getInstance().getAdapter().supportsKLine()) {
            connectionListener.activity.showConnectionError(connectionListener.activity.getString(R.string.adapter_not_supported_error_message), false, true);
            return;
        }
        // The series number is passed to ConnectCarActivity as an int extra.
        connectionListener.activity.openCarActivity(seriesResult);
    }

    /**
     * On error, try K-Line if CAN was tried automatically, otherwise show an error
     */
    @Override
    public void onError(Exception ex) {
        if (connectionListener.initSequence instanceof CanInitSequence && connectionListener.protocol.equals("automatic")) {
            // Try again with different protocol
            connectionListener.activity.tryProtocol(connectionListener.device, new KLineInitSequence(), connectionListener.protocol);
        } else {
            connectionListener.activity.showConnectionError(connectionListener.activity.getString(R.string.car_connection_error_message), false, false);
        }
    }
}
