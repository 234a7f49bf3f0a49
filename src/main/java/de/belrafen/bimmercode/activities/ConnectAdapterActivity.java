package de.belrafen.bimmercode.activities;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import timber.log.Timber;
import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.AdapterOption;
import de.belrafen.bimmercode.adapters.AdapterOptionsAdapter;
import de.belrafen.bimmercode.adapter.settings.CanInitSequence;
import de.belrafen.bimmercode.adapter.settings.InitSequence;
import de.belrafen.bimmercode.adapter.settings.KLineInitSequence;
import de.belrafen.bimmercode.communication.adapter.exceptions.ConnectionException;
import de.belrafen.bimmercode.exceptions.ErrorDialog;
import de.belrafen.bimmercode.listeners.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lets the user pick an adapter type, stores it in the default shared preferences, then connects
 * and opens ConnectCarActivity with the detected series. The content and progress layouts are
 * toggled so that only one of them shows.
 */
public class ConnectAdapterActivity extends AppCompatActivity {

	private ListView adapterListView;
	private Button continueButton;
	LinearLayout contentLayout;
	LinearLayout progressLayout;
	/**
	 * Must be assigned before tryProtocol or any callback reads it, because unboxing a null
	 * Boolean throws. The continue button and cancelConnection set it.
	 */
	Boolean cancelled;

	/**
	 * Open car connection
	 */
	final void openCarActivity(int series) {
		// The receiving activity has to read the series under this same extra key.
		Intent myIntent = new Intent(this, ConnectCarActivity.class);
		myIntent.putExtra("de.belrafen.bimmercode.series", series);
		startActivity(myIntent);
	}

	final void requestBluetoothPermissions() {
		// Both permissions go out in one request with code 1. onRequestPermissionsResult checks
		// only the first entry of the result.
		String[] permissions = new String[] {
				Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN
		};
		// requestPermissions exists only from API 23 on. Below that no request is made and no
		// result callback arrives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(permissions, 1);
		}
	}

	/**
	 * Custom comparator for sorting the list by adapter name
	 */
	public static class AdapterNameComparator implements Comparator<AdapterOption> {

		@Override
		public int compare(AdapterOption first, AdapterOption second) {
			// Locale.ROOT keeps the sort order the same whatever the device language is. Names
			// that differ only in case compare equal and keep their relative order, since the sort
			// is stable.
			return first.getName().toLowerCase(Locale.ROOT).compareTo(second.getName().toLowerCase(Locale.ROOT));
		}
	}

	/**
	 * Load adapter list
	 */
	private void setupAdapterList() {
		// connect reads the same key through the framework PreferenceManager. Both must resolve to
		// the same default preferences file, or a stored choice would not be seen there.
		SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String selectedInterface = sharedPreferences.getString(getString(R.string.adapter_type), "unknown");

		String[] interfaces = getResources().getStringArray(R.array.interface_types);
		String[] interfaceValues = getResources().getStringArray(R.array.interface_type_values);

		// A missing or stale stored value gives -1. Then no row is marked selected, and continue
		// stays disabled until a row is tapped.
		int selectedIndex = Arrays.asList(interfaceValues).indexOf(selectedInterface);
		final String selectedInterfaceValue = selectedIndex > -1 ? interfaceValues[selectedIndex] : "";
		continueButton.setEnabled(selectedIndex > -1);

		final ArrayList<AdapterOption> adapterOptions = new ArrayList<>();
		AdapterOption adapterOption = null;

		// interfaces and interfaceValues are parallel arrays indexed together, so the label array
		// must be at least as long as the value array.
		for (int i = 0; i < interfaceValues.length; i++) {
			Boolean selected = interfaceValues[i].equals(selectedInterfaceValue);

			AdapterOption option = new AdapterOption(interfaces[i], interfaceValues[i], selected);
			adapterOptions.add(option);

			if (selected) {
				adapterOption = option;
			}
		}

		// Sort ascending
		Collections.sort(adapterOptions, new AdapterNameComparator());

		final AdapterOptionsAdapter adapter = new AdapterOptionsAdapter(this, adapterOptions);
		adapterListView.setAdapter(adapter);

		// The position here is a position in the sorted list, which is the list onAdapterSelected
		// indexes into.
		adapterListView.setOnItemClickListener((parent, view, position, id) -> {
			onAdapterSelected(adapterOptions, adapter, sharedPreferences, parent, view, position, id);
		});

		if (adapterOption != null) {
			// Sorting moved the options, so the selected option's position is looked up again
			// after the sort instead of using the loop index.
			int index = adapterOptions.indexOf(adapterOption);
			adapterListView.setSelection(index);
		}
	}

	/**
	 * Display error dialog with a retry button
	 *
	 * @param title  Title
	 * @param text   Error text
	 * @param action Action to run on retry
	 */
	private void showErrorDialog(String title, String text, ErrorDialog.DialogAction action) {
		this.showDialog(title, text, action, false, false);
	}

	/**
	 * Display a simple error message
	 *
	 * @param title   Title
	 * @param text    Error text
	 * @param action  Action (retry) to perform when the button is clicked
	 * @param manual  true if the "Manual" button should be displayed
	 * @param website true if the "Website" button should be displayed
	 */
	private void showDialog(String title, String text, ErrorDialog.DialogAction action, boolean manual, boolean website) {
		AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(this);
		dialogBuilder
				.setTitle(title)
				.setMessage(text);

		if (action != null) {
			dialogBuilder.setNeutralButton(action.getLabel(), (dialog, which) -> runRetryAction(action, dialog, which));
		}

		if (manual) {
			dialogBuilder.setNeutralButton(getString(R.string.open_manual), (dialog, which) -> onManualClicked(dialog, which));
		}

		if (website) {
			dialogBuilder.setNeutralButton(getString(R.string.open_website), (dialog, which) -> onWebsiteClicked(dialog, which));
		}

		// The OK label is used only when neither manual nor website is requested. Otherwise the
		// cancel label is added instead.
		if (!manual && !website) {
			dialogBuilder.setPositiveButton(R.string.ok, null);
		} else {
			dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		}

		Dialog dialog = dialogBuilder.create();
		// Touching outside does not close the dialog, so the user has to choose a button or press
		// back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Try to connect using the given initialization sequence
	 *
	 * @param device Bluetooth device, or null
	 */
	final void tryProtocol(BluetoothDevice device, InitSequence initSequence, String protocol) {
		// Checked first, so a retry or the automatic K-Line fallback does nothing once the user
		// has cancelled.
		if (cancelled) {
			return;
		}
		Timber.d("Try protocol: %s", initSequence instanceof CanInitSequence ? "CAN" : "KWP");
		// Any earlier connection is closed before connecting again, so a fallback attempt starts
		// from a disconnected adapter.
		if (App.getInstance().getAdapter() != null) {
			App.getInstance().getAdapter().disconnect();
		}
		// The listener carries the init sequence and protocol, so later callbacks know whether a
		// K-Line fallback is still open.
		App.getInstance().getAdapter().connect(device, initSequence, new ConnectionListener(this, initSequence, protocol, device));
	}

	/**
	 * Call this after connection has been cancelled by user
	 */
	private void cancelConnection() {
		// Set before disconnecting, so that any callback still arriving returns early at its
		// cancelled check.
		cancelled = true;
		if (App.getInstance().getAdapter() != null) {
			App.getInstance().getAdapter().disconnect();
		}
	}

	/**
	 * Attempt to connect to car
	 */
	final void connect(final BluetoothDevice device) {
		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String adapterType = sharedPreferences.getString(getString(R.string.adapter_type), "unknown");

		// Simulation mode overrides the stored type, so it connects even when no adapter was
		// chosen.
		if (App.getInstance().isDemoMode()) {
			adapterType = "sim";
		}

		// With no stored type, no connection is attempted.
		if (adapterType.equals("unknown")) {
			return;
		}

		App.getInstance().setAdapterType(adapterType);

		String packageName = getApplicationContext().getPackageName();
		String installerPackageName = getPackageManager().getInstallerPackageName(packageName);
		Timber.e("Package name: " + packageName + " - Installer package name: " + installerPackageName);

		Timber.e("Connecting with adapter type: %s", adapterType);

		// get initialization protocol from options
		final String protocol = sharedPreferences.getString(getString(R.string.protocol), "automatic");

		// connect
		if (protocol.equals("automatic") || protocol.equals("can")) {
			// first try CAN
			this.tryProtocol(device, new CanInitSequence(), protocol);
		} else if (protocol.equals("kline")) {
			// An explicitly chosen K-Line protocol is tried once. Only "automatic" falls back from
			// CAN to K-Line, in VehicleIdentifyListener.onError.
			this.tryProtocol(device, new KLineInitSequence(), protocol);
		} else {
			// Any other protocol value makes no attempt and shows the generic car error.
			this.showConnectionError(getString(R.string.car_connection_error_message), false, false);
		}
	}

	/**
	 * Handles an exception that occurred during adapter connection
	 *
	 * @param exception Exception
	 * @param action    Action (retry) to perform when the button is clicked
	 */
	final void handleConnectionException(ConnectionException exception, ErrorDialog.DialogAction action) {
		if (this.isFinishing()) {
			// prevent finished activity from displaying error dialog
			return;
		}

		// restore list and button
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);

		if (exception.getErrorDialog() == null) {
			// fallback, if there's no exception info
			this.showDialog(getString(R.string.connection_error), getString(R.string.connection_error_message), null, true, false);
			return;
		}
		// display error to user
		ErrorDialog dialog = exception.getErrorDialog();

		// A retryable error gets the caller's reconnect action. Otherwise it gets the
		// ErrorDialog's own action, and if that is null, no retry button is added.
		if (dialog.isRetryable()) {
			// retry button with provided action
			this.showErrorDialog(dialog.getTitle(), dialog.getMessage(), action);
		} else {
			// retry button with dialog-specified action
			this.showErrorDialog(dialog.getTitle(), dialog.getMessage(), dialog.getAction());
		}
		// make sure that adapter gets closed
		App.getInstance().getAdapter().disconnect();
	}

	/**
	 * Handles a connection problem
	 *
	 * @param message Error message
	 */
	final void showConnectionError(String message, boolean manual, boolean website) {
		if (this.isFinishing()) {
			// prevent finished activity from displaying error dialog
			return;
		}

		// restore list and button
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);

		// show error dialog, but with no (retry) action
		this.showDialog(getString(R.string.connection_error), message, null, manual, website);

		// make sure that adapter gets closed
		App.getInstance().getAdapter().disconnect();
	}

	/**
	 * Open the application details screen of the OS's settings
	 */
	private void openAppSettings(DialogInterface dialog, int which) {
		// Dismissed before leaving, so the dialog is gone when the user returns from settings.
		dialog.dismiss();

		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package" scheme with this app's name selects which app's details screen opens.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Actions once an adapter is selected
	 * @param adapterOptions AdapterOption options (adapter list)
	 * @param adapter Adapter options adapter to be notified
	 * @param sharedPreferences Preferences
	 * @param parent AdapterView
	 * @param view View
	 * @param position Position in list
	 * @param id ID
	 */
	private void onAdapterSelected(ArrayList<AdapterOption> adapterOptions, AdapterOptionsAdapter adapter, SharedPreferences sharedPreferences, AdapterView<?> parent, View view, int position, long id) {
		// Afterwards exactly one option is selected: the tapped one.
		for (int i = 0; i < adapterOptions.size(); i++) {
			AdapterOption adapterOption = adapterOptions.get(i);
			adapterOption.setSelected(i == position);
		}

		adapter.notifyDataSetChanged();

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// connect later reads this value under the same preference key.
		editor.putString(this.getString(R.string.adapter_type), adapterOptions.get(position).getValue());
		editor.apply();
		// Every row has a value, so any tap makes continue usable.
		continueButton.setEnabled(true);
	}

	/**
	 * Runs the retry action in an error dialog
	 * @param action Action
	 */
	private void runRetryAction(ErrorDialog.DialogAction action, DialogInterface dialog, int which) {
		// The callback receives this activity as its context. The dialog and the button index are
		// not used.
		action.getCallback().run(this);
	}

	/**
	 * Open manual URL
	 * @param dialog Dialog
	 * @param which Which dialog button
	 */
	private void onManualClicked(DialogInterface dialog, int which) {
		openManualUrl();
	}

	/**
	 * Open website purchase URL
	 * @param dialog Dialog
	 * @param which Which dialog button
	 */
	private void onWebsiteClicked(DialogInterface dialog, int which) {
		openPurchaseUrl();
	}

	/**
	 * Open manual URL in a browser
	 */
	private void openManualUrl() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.MANUAL_URL)));
		startActivity(intent);
	}

	/**
	 * Open purchase URL in a browser
	 */
	private void openPurchaseUrl() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.PURCHASE_ADAPTER_URL)));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Cancelled before navigating back, so pending callbacks stop and the adapter is closed.
		cancelConnection();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on during connection and series detection, which can take a while.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// set layout
		setContentView(R.layout.activity_connect_adapter);

		// get references
		adapterListView = findViewById(R.id.obd_adapter_selection_list_view);
		continueButton = findViewById(R.id.continue_button);
		contentLayout = findViewById(R.id.content_layout);
		progressLayout = findViewById(R.id.progress_layout);

		// set up the view
		progressLayout.setVisibility(View.GONE);

		// assign action listeners to components
		continueButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// Reset on every attempt, so an earlier cancel does not block this one.
				cancelled = false;
				// No device is given here. A device chooser may later call connect again with the
				// picked device.
				connect(null);
			}
		});

		// the cancel button finishes the activity
		Button cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				cancelConnection();
				finish();
			}
		});

		// the purchase button opens the link
		Button purchaseButton = findViewById(R.id.purchase_button);
		// The layout may not contain a purchase button, hence the null check.
		if (purchaseButton != null) {
			purchaseButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					openPurchaseUrl();
				}
			});
		}

		setupAdapterList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (permissions.length > 0) {
					// Only the first permission is checked. A grant starts the whole connection
					// again.
					String permission = permissions[0];
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						connect(null);
					} else {
						// If a rationale may still be shown, nothing is displayed, and the user
						// can tap continue to be asked again.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
							// shouldShowRequestPermissionRationale will return false when user has checked "Don't Ask Again" box, and is still denying the permission
							AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.setTitle(getString(R.string.permission_denied));
							dialog.setMessage(getString(R.string.permission_denied_bluetooth_settings));

							dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.open_settings), (d, which) -> openAppSettings(d, which));
							dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (d, which) -> d.dismiss());

							dialog.show();
						}
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Shows the list again whenever the screen becomes visible again, for example after
		// returning from the car screen.
		contentLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}
}
