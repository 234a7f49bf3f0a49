/*
 * Carries the result of one adapter connection attempt back to ConnectAdapterActivity, reading its
 * cancelled flag and switching its content and progress layouts.
 * ConnectAdapterActivity.tryProtocol creates a new instance for each attempt, holding the init
 * sequence, protocol setting and device used, so that later callbacks know which attempt they
 * belong to. Once the adapter is checked, it starts series detection and passes itself to a
 * VehicleIdentifyListener. Failures go to the activity's error dialogs, some with a retry action
 * that calls connect(null) again.
 */
package de.belrafen.bimmercode.activities;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.AdapterConnection;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.exceptions.BluetoothInterfaceException;
import de.belrafen.bimmercode.exceptions.DCANUSBInterfaceException;
import de.belrafen.bimmercode.exceptions.ErrorDialog;
import de.belrafen.bimmercode.models.SeriesDetector;

import timber.log.Timber;

import java.util.ArrayList;

class ConnectionListener implements AdapterConnection.ConnectionCallback {
    final ConnectAdapterActivity activity;
    /**
     * VehicleIdentifyListener reads initSequence and protocol to decide whether a failed CAN
     * attempt falls back to K-Line, and passes device back to tryProtocol for that attempt.
     */
    final InitSequence initSequence;
    final String protocol;
    final BluetoothDevice device;

    ConnectionListener(ConnectAdapterActivity activity, InitSequence initSequence, String protocol, BluetoothDevice device) {
        this.activity = activity;
        this.initSequence = initSequence;
        this.protocol = protocol;
        this.device = device;
    }

    /**
     * Retry after a connection error
     */
    private void reconnectAfterError(Context ctx) {
        // Ignores ctx and the stored device: connect(null) rereads the adapter type and protocol
        // from preferences, so a retry after an automatic CAN-to-K-Line fallback starts again with
        // CAN.
        activity.connect(null);
    }

    /**
     * Retry after a failed connection
     */
    private void reconnectAfterFailure(Context ctx) {
        // Same restart as reconnectAfterError; the two differ only in which callback builds the
        // retry action.
        activity.connect(null);
    }

    /**
     * Handler for showDeviceChooser click
     */
    private void connectSelectedDevice(ArrayList<BluetoothDevice> devices, DialogInterface dialog, int which) {
        AlertDialog alert = (AlertDialog) dialog;
        ListView listView = alert.getListView();
        int checkedLocation = listView.getCheckedItemPosition();
        // The checked position indexes devices directly, because showDeviceChooser built the
        // dialog items in the same order as this list.
        BluetoothDevice selectedDevice = devices.get(checkedLocation);
        activity.connect(selectedDevice);
    }

    /**
     * Called when the connection failed
     *
     * @param e Exception
     */
    @Override
    public void onConnectionFailed(Exception e) {
        // Try again?
        if (e instanceof ConnectionException) {
            // handleConnectionException uses this retry action only when the exception's
            // ErrorDialog is retryable; otherwise it shows the dialog's own action.
            ErrorDialog.DialogAction retryAction = new ErrorDialog.DialogAction(activity.getString(R.string.retry), (Context ctx) -> reconnectAfterFailure(ctx));
            activity.handleConnectionException((ConnectionException) e, retryAction);
        } else {
            // Nope
            activity.showConnectionError(activity.getString(R.string.connection_terminated_message), false, false);
        }
    }

    /**
     * Called when the adapter is connected; detects the vehicle series
     */
    @Override
    public void onAdapterChecked() {
        // cancelConnection sets cancelled when the user backs out or cancels, so a late callback
        // must not start series detection.
        if (activity.cancelled) {
            return;
        }
        // The result arrives in VehicleIdentifyListener, which holds this listener so it can reach
        // the init sequence, protocol and device of this attempt.
        SeriesDetector seriesDetector = new SeriesDetector(App.getInstance().getAdapter());
        seriesDetector.detect(new VehicleIdentifyListener(this));
    }

    /**
     * Called when the connection was terminated
     */
    @Override
    public void onConnectionTerminated() {
        // showConnectionError also disconnects the adapter and restores the list, and it does
        // nothing once the activity is finishing.
        activity.showConnectionError(activity.getString(R.string.connection_terminated_message), false, false);
    }

    /**
     * Display the connect options intro screen
     */
    @Override
    public void showConnectOptions() {
        // Only returns to the adapter list; no dialog is shown and the adapter is not disconnected
        // here.
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Show a dialog with the available bluetooth devices
     *
     * @param devices List of available devices
     */
    @Override
    public void showDeviceChooser(final ArrayList<BluetoothDevice> devices) {
        ArrayList<String> deviceNames = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            deviceNames.add(device.getName());
        }

        // Items keep the order of devices, which connectSelectedDevice relies on.
        CharSequence[] items = deviceNames.toArray(new CharSequence[deviceNames.size()]);
        AlertDialog.Builder alert = new MaterialAlertDialogBuilder(activity);
        // Item 0 is preselected and the click handler is empty, so the Connect button always reads
        // a checked position.
        alert.setTitle(R.string.bluetooth_device_selection)
                .setSingleChoiceItems(items, 0, (dialog, which) -> {
                    // The selection is read when the connect button is clicked
                })
                .setPositiveButton(R.string.connect, (dialog, which) -> connectSelectedDevice(devices, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Ignore
                });
        Dialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles a connection error
     *
     * @param e Exception, or null
     */
    @Override
    public void onConnectionError(Exception e) {
        // A null exception is allowed here; it falls through to the generic error with the manual
        // button.
        if (e != null) {
            Timber.i("onConnectionError: %s - %s", e.getClass().toString(), e.getLocalizedMessage());
        } else {
            Timber.i("onConnectionError: an error occurred (no exception provided)");
        }
        // Ensure content view is shown
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.progressLayout.setVisibility(View.GONE);

        // Missing Bluetooth permission: prompt the user for it
        if (e instanceof BluetoothInterfaceException && ((BluetoothInterfaceException) e).getType() == BluetoothInterfaceException.MISSING_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The permission prompt is used only on Android 12 (S) and later.
            // onRequestPermissionsResult with request code 1 calls connect(null) again when the
            // permission is granted.
            activity.requestBluetoothPermissions();
        } else if (e instanceof DCANUSBInterfaceException && ((DCANUSBInterfaceException) e).getType() == DCANUSBInterfaceException.SILENT) {
            // no dialog for this error
        } else {
            if (e instanceof ConnectionException) {
                ErrorDialog.DialogAction retryAction = new ErrorDialog.DialogAction(activity.getString(R.string.retry), (Context ctx) -> reconnectAfterError(ctx));
                // Only ConnectionException carries an ErrorDialog; other errors get the generic
                // message with a button that opens the manual.
                activity.handleConnectionException((ConnectionException) e, retryAction);
            } else {
                activity.showConnectionError(activity.getString(R.string.connection_error_message), true, false);
            }
        }
    }
}
