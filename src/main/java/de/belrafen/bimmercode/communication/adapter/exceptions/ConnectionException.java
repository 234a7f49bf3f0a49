/*
 * Carries a connection failure type and, on request, builds the matching error dialog from string
 * resources. The message is optional and shows up only in the Wi-Fi connection error text. Each
 * type picks its own title and message resources.
 */
package de.belrafen.bimmercode.communication.adapter.exceptions;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.exceptions.ErrorDialog;

/**
 * The adapter could not be reached; the type tells why and gives the dialog the user is shown.
 */
public class ConnectionException extends Exception {
    public enum ErrorType {
        WIFI_DISABLED,
        WIFI_CONNECTION_ERROR,
        USB_NO_DRIVERS_AVAILABLE,
        USB_OPEN_CONNECTION_FAILED
    }

    private final ErrorType type;

    public ConnectionException(ErrorType type) {
        this(type, null);
    }

    public ConnectionException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public ErrorDialog getErrorDialog() {
        // The context comes from the App instance at call time, not from the caller.
        Context context = App.getInstance().getContext();

        // WIFI_DISABLED is the one case that passes false plus an extra settings action; the other
        // types pass true and no action.
        switch (type) {
            case WIFI_DISABLED:
                // Retrying helps only once Wi-Fi is on: the button opens the Wi-Fi settings
                ErrorDialog.DialogAction settings = new ErrorDialog.DialogAction(context.getString(R.string.wifi_settings),
                        (Context c) -> c.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
                return new ErrorDialog(context.getString(R.string.wifi_disabled_title), context.getString(R.string.wifi_disabled_message), false, settings);
            case WIFI_CONNECTION_ERROR:
                // The text shown depends on the message given to the two-argument constructor,
                // which fills the string's format argument.
                return new ErrorDialog(context.getString(R.string.wifi_connection_error_title), context.getString(R.string.wifi_connection_error_message, getMessage()), true, null);
            case USB_NO_DRIVERS_AVAILABLE:
                return new ErrorDialog(context.getString(R.string.usb_no_adapter_title), context.getString(R.string.usb_no_adapter_message), true, null);
            case USB_OPEN_CONNECTION_FAILED:
                return new ErrorDialog(context.getString(R.string.usb_open_failed_title), context.getString(R.string.usb_open_failed_message), true, null);
            // No current type reaches this branch; a type added to the enum without a case here
            // gets no dialog.
            default:
                return null;
        }
    }
}
