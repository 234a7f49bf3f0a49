/*
 * Shows and edits the coding of one control unit. On creation it checks the vehicle connection and
 * the unit's state, loads the catalog of coding descriptions, reads the unit's current coding
 * through the vehicle interface, saves that read as a backup, and then builds the option list that
 * a simple or an expert fragment displays. The CodingSession singleton carries the catalog, the
 * primary store being edited, the backup store and the current option to the activities started
 * from here. backupData holds the last read or written coding and is compared with the primary
 * store to detect unsaved changes. Coding and restore both run writeCoding behind a modal progress
 * dialog and are gated by the demo-mode, purchase and cloud-data checks.
 */
package de.belrafen.bimmercode.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.CodingOptionItem;
import de.belrafen.bimmercode.adapters.CodingOptionSelection;
import de.belrafen.bimmercode.adapters.CodingOptionsAdapter;
import de.belrafen.bimmercode.adapters.EcuAdapter;
import de.belrafen.bimmercode.api.CloudDataManager;
import de.belrafen.bimmercode.asynctasks.CodingDataDescriptionsTask;
import de.belrafen.bimmercode.asynctasks.EcuDataLoadTask;
import de.belrafen.bimmercode.billing.BillingManager;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.adapter.MockElmAdapter;
import de.belrafen.bimmercode.exceptions.UnlockCodeException;
import de.belrafen.bimmercode.fragments.Refreshable;
import de.belrafen.bimmercode.fragments.ExpertCodingFragment;
import de.belrafen.bimmercode.fragments.ExpertCodingFragment.ExpertCodingCallback;
import de.belrafen.bimmercode.fragments.ExpertCodingFragment.ExpertCodingListener;
import de.belrafen.bimmercode.fragments.SimpleCodingFragment;
import de.belrafen.bimmercode.listeners.ClickListener;
import de.belrafen.bimmercode.utils.DebouncedListFragment;
import de.belrafen.bimmercode.keys.ProgressDialogs;
import de.belrafen.bimmercode.keys.TimeRemainingFormatter;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.CodingEcuInfo;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCodingRecord;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.DataGroup;
import de.belrafen.bimmercode.models.ESeriesVehicleInterface;
import de.belrafen.bimmercode.models.SeriesModel;
import de.belrafen.bimmercode.models.ValueHolder;
import de.belrafen.bimmercode.models.VehicleInterface;
import de.belrafen.bimmercode.view.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class EcuActivity extends AppCompatActivity
		implements SimpleCodingFragment.AdapterProvider, SimpleCodingFragment.ItemSelectListener,
		ExpertCodingCallback, ExpertCodingListener, DialogInterface.OnDismissListener {
	/**
	 * Created by refreshOptions the first time both the catalog and a primary store exist; later
	 * refreshes only hand it the session's current store objects.
	 */
	private CodingOptionsAdapter optionsAdapter;
	/**
	 * Built once from the catalog's user parameters and handed out through getEcuAdapter; it stays
	 * null until refreshOptions gets past its early return.
	 */
	private EcuAdapter ecuAdapter;
	/**
	 * Set from the EcuDataLoadTask result; findOption scans it by name.
	 */
	private ArrayList<CodingOption> codingOptions;
	/**
	 * Catalog built from the raw descriptions; it stays null until a descriptions load succeeds,
	 * and applyBackup replaces it.
	 */
	private EcuCollection codingData;
	/**
	 * Baseline coding: passed to writeCoding when coding and compared with the primary store in
	 * hasUnsavedChanges; replaced after a read, a successful coding run and a restore.
	 */
	private CodingBlocks backupData;
	private EcuDataLoadTask dataLoadTask;
	/**
	 * Kept so that onStop can cancel a descriptions load that is still running.
	 */
	private CodingDataDescriptionsTask descriptionsTask;
	private Ecu ecu;
	private LinearLayout progressLayout;
	private LinearProgressIndicator progressIndicator;
	private View expertModeLayout;
	private SwitchMaterial expertModeSwitch;
	private TextView emptyView;
	private TextView progressText;
	/**
	 * Only checked for null in onCreate; the activity finishes when it is missing.
	 */
	private String vin;
	/**
	 * Fragment installed by the latest setExpertMode call; refreshOptions and onDismiss ask it to
	 * redraw.
	 */
	private Refreshable currentFragment;

	/**
	 * Mirrors the switch state and decides whether the search menu item may appear.
	 */
	private boolean expertMode;
	/**
	 * A new dialog is made for each coding or restore run; the error and success paths dismiss it,
	 * and onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog progressDialog;
	private ExtendedFloatingActionButton codeButton;

	/**
	 * Returns null while refreshOptions has not yet built the adapter, for example while the read
	 * is still in progress.
	 */
	@Override
	public EcuAdapter getEcuAdapter() {
		return ecuAdapter;
	}

	/**
	 * The started activity receives no extras, so the catalog and the selected group must be in
	 * the session before it launches.
	 */
	@Override
	public void onDefinitionSelected(DataGroup definition) {
		CodingSession.getInstance().setCatalog(codingData);
		CodingSession.getInstance().setSelection(definition);

		Intent intent = new Intent(EcuActivity.this, CodingDataDescriptionGroupActivity.class);
		startActivity(intent);
	}

	/**
	 * Null until the first successful refreshOptions, so callers must allow for a missing adapter.
	 */
	@Override
	public CodingOptionsAdapter getAdapter() {
		return optionsAdapter;
	}

	@Override
	public void onItemSelected(CodingOptionSelection selection) {
		openOption(selection.getOption());
	}

	/**
	 * Runs three checks in order, and the first one that fails shows its own dialog or screen and
	 * returns false. Passing keys as true skips only the demo-mode check: in demo mode
	 * canProceed(false) stops at the demo dialog, while canProceed(true) moves on to the purchase
	 * and cloud checks. openFsc uses true; coding and restore go through canCode, which passes
	 * false.
	 */
	private boolean canProceed(boolean keys) {
		if (App.getInstance().isDemoMode() && !keys) {
			showDemoMode();

			return false;
		}

		if (!BillingManager.getInstance().isUnlocked()) {
			openPurchase();

			return false;
		}

		if (!CloudDataManager.getInstance().isAlwaysUnlocked()) {
			showUpdateRequired();

			return false;
		}

		return true;
	}

	private boolean canCode() {
		return canProceed(false);
	}

	/**
	 * The menu is invalidated before the early return, so the code button and menu items are
	 * recomputed even when nothing else can be refreshed yet, as happens in onResume before the
	 * read completes.
	 */
	private void refreshOptions() {
		invalidateOptionsMenu();

		if (codingData == null || CodingSession.getInstance().getPrimaryStore() == null) {
			return;
		}

		emptyView.setVisibility(View.GONE);

		// On the first pass the adapter is created with a click listener that routes
		// ambient-lighting options by type. Later passes pass the session's current store objects
		// to the existing adapter, because applyBackup installs new store objects.
		if (optionsAdapter == null) {
			optionsAdapter = new CodingOptionsAdapter(this, codingOptions,
					codingData, CodingSession.getInstance().getPrimaryStore(),
					CodingSession.getInstance().getBackupStore(), ecu, new CodingOptionsAdapter.CodingOptionListener() {
						@Override
						public void onOptionClicked(CodingOptionItem optionItem) {
							// The catalog is put in the session before any launch; an option whose
							// value matches none of the types below starts nothing.
							CodingSession.getInstance().setCatalog(codingData);

							// Ambient lighting color library.
							if (optionItem.getOption() == Ecu.TYPE_TERTIARY) {
								Intent intent = new Intent(EcuActivity.this, AmbientLightingColorLibraryColorsActivity.class);
								startActivity(intent);
							}
							// RGB ambient lighting editor, which needs to know the selected option.
							else if (optionItem.getOption() == Ecu.TYPE_BASIC || optionItem.getOption() == Ecu.TYPE_PRIMARY) {
								Intent intent = new Intent(EcuActivity.this, AmbientLightingRGBColorEnsemblesActitivity.class);
								intent.putExtra("de.belrafen.bimmercode.codingoption", optionItem.getOption());
								startActivity(intent);
							}
							// Ambient lighting color ensembles.
							else if (optionItem.getOption() == Ecu.TYPE_SECONDARY) {
								Intent intent = new Intent(EcuActivity.this, AmbientLightingColorEnsemblesActitivity.class);
								startActivity(intent);
							}
						}
					});
		} else {
			optionsAdapter.updatePrimaryStore(CodingSession.getInstance().getPrimaryStore());
			optionsAdapter.updateBackupStore(CodingSession.getInstance().getBackupStore());
		}

		// Built only once, from the user parameters of the catalog loaded at that time.
		if (ecuAdapter == null) {
			ecuAdapter = new EcuAdapter(this, codingData.getUserParameters());
		}

		// The fragment can be missing while the descriptions are still loading, because
		// setExpertMode runs only after they succeed.
		if (currentFragment == null) {
			return;
		}

		currentFragment.refresh();
	}

	/**
	 * Disconnects the adapter before navigating; FLAG_ACTIVITY_CLEAR_TOP removes the activities
	 * above an existing MainActivity instead of stacking a new one on top.
	 */
	private void returnToMain() {
		App.getInstance().getAdapter().disconnect();

		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Returns false while nothing has been read (no primary store) or no baseline exists.
	 * Otherwise it compares the primary store with backupData through equalsExcept, passing the
	 * catalog's ECU ids, and any difference counts as an unsaved change.
	 */
	private boolean hasUnsavedChanges() {
		return CodingSession.getInstance().getPrimaryStore() != null &&
				backupData != null &&
				!CodingSession.getInstance().getPrimaryStore().equalsExcept(backupData, codingData.getEcuIds());
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the user must choose: the positive button leaves and
		// discards the edits, and the negative button only closes the dialog.
		if (hasUnsavedChanges()) {
			AlertDialog dialog = new MaterialAlertDialogBuilder(this)
					.setTitle(R.string.unsaved_changes)
					.setMessage(R.string.unsaved_changes_message)
					.setCancelable(false)
					.setPositiveButton(R.string.cancel_coding, (dialog1, which) -> super.onBackPressed())
					.setNegativeButton(R.string.continue_coding, null)
					.create();

			// The button colour is set in the show listener because the dialog's buttons are only
			// available once it is shown.
			dialog.setOnShowListener(dialogInterface -> dialog
					.getButton(AlertDialog.BUTTON_POSITIVE)
					.setTextColor(getResources().getColor(R.color.errorColor)));

			dialog.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Exact, case-sensitive match on the option name; returns the first hit, or null when no
	 * option has that name.
	 */
	private CodingOption findOption(String name) {
		for (CodingOption option : codingOptions) {
			if (option.getName().equals(name)) {
				return option;
			}
		}

		return null;
	}

	/**
	 * Returns true if the ECU with CAFD "00003E52" reports exactly one HMI_ID_VERSION
	 * value whose flag is 3, false otherwise.
	 *
	 * @return True or false.
	 */
	private Boolean getHmiVersionFlag() {
		// Each link in the chain from ECU to primary CAFD to catalog can be missing, and any
		// missing link yields false rather than an exception.
		if (ecu == null) {
			return false;
		}

		if (ecu.getCafds() == null) {
			return false;
		}

		if (ecu.getCafds().findPrimaryItem() == null) {
			return false;
		}

		if (codingData == null) {
			return false;
		}

		// Only this CAFD is checked.
		if (!ecu.getCafds().findPrimaryItem().getSerialHex().equals("00003E52")) {
			return false;
		}

		CodingFunction setting = codingData.findSetting("HMI_ID_VERSION");

		// Return false if the setting is not found in the catalog.
		if (setting == null) {
			return false;
		}

		// Reads the setting's values from the primary store using its storage info. One value of 3
		// gives true, one value of 2 gives false, and two values give false whatever they are.
		ArrayList<ValueHolder> values = CodingSession.getInstance().getPrimaryStore()
				.extractValues(setting, setting.getStorageInfo());

		// Return false unless exactly one value can be extracted from the data.
		if (values.size() != 1) {
			return false;
		}

		return values.get(0).getValue() == 3;
	}

	private void showReadError(Exception exception) {
		// No dialog is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}

		String errorMessage = getString(R.string.read_error_message);

		// Both special exception types mark the ECU as faulty and rebuild the menu, which then
		// hides restore and FSC; any other exception keeps the generic message.
		if (exception != null && exception instanceof ESeriesVehicleInterface.CriticalFRMErrorException) {
			errorMessage = getString(R.string.critical_frm_error_message);

			ecu.setHasErrors(true);

			invalidateOptionsMenu();
		}

		if (exception != null && exception instanceof UnlockCodeException) {
			errorMessage = getString(R.string.headunit_not_original_error_message);

			ecu.setHasErrors(true);

			invalidateOptionsMenu();
		}

		if (exception != null && exception.getMessage() != null) {
			Timber.e(exception.getMessage());
		}

		// The inline progress is hidden before the dialog appears, and the empty view is left
		// showing a no-data message beneath it.
		progressLayout.setVisibility(View.GONE);

		AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
		dialog.setTitle(getString(R.string.read_error));
		dialog.setMessage(errorMessage);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
		dialog.show();

		showMessage(getString(R.string.no_coding_data));
	}

	private void showRestoreError() {
		ProgressDialogs.dismiss(progressDialog);

		AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
		dialog.setTitle(getString(R.string.restore_error));
		dialog.setMessage(getString(R.string.restore_error_message));
		// Both the error dialog's OK button and the first line of this method dismiss the progress
		// dialog from the failed restore.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> ProgressDialogs.dismiss(progressDialog));
		dialog.show();
	}

	/**
	 * Runs after a successful restore write. The session's primary store, the session's backup
	 * store and the baseline each get their own clone of the written data, so editing one does not
	 * touch the others. It then reloads the catalog and the options the same way the initial load
	 * does, but shows progress in the dialog instead of the inline bar.
	 */
	private void applyBackup(CodingBlocks backupData) {
		progressDialog.setIndeterminate(true);
		CodingSession.getInstance().setPrimaryStore(backupData.clone());
		CodingSession.getInstance().setBackupStore(backupData.clone());
		this.backupData = backupData.clone();

		// Return the current ECU.
		Intent returnIntent = new Intent();
		// The caller gets RESULT_OK with the ECU under the same extra key that onCreate reads.
		returnIntent.putExtra("de.belrafen.bimmercode.ecu", ecu);
		setResult(RESULT_OK, returnIntent);

		// Load the raw catalog.
		new CodingDataDescriptionsTask(ecu, new CodingDataDescriptionsTask.CodingDataDescriptionsCallback() {
			@Override
			public void onError(Exception exception) {
				ProgressDialogs.dismiss(progressDialog);
				showMessage(getString(R.string.no_coding_data));
			}

			@Override
			public void onSuccess(ArrayList<CodingDescription> raw) {
				// The catalog is rebuilt from the fresh descriptions before the option load, which
				// needs it.
				codingData = new EcuCollection(raw);

				new EcuDataLoadTask(ecu, SeriesModel.getSavedSeries(EcuActivity.this),
						getHmiVersionFlag(), codingData, new EcuDataLoadTask.EcuDataLoadListener() {
					@Override
					public void onNoData() {
						ProgressDialogs.dismiss(progressDialog);
						showMessage(getString(R.string.no_coding_data));
					}

					@Override
					public void onDataLoaded(ArrayList<CodingOption> options) {
						ProgressDialogs.dismiss(progressDialog);
						codingOptions = options;
						refreshOptions();

						// After a restore the screen always returns to simple mode, replacing any
						// expert fragment.
						setExpertMode(false);

						Toast.makeText(getApplicationContext(), getString(R.string.restore_success), Toast.LENGTH_SHORT).show();

						invalidateOptionsMenu();
					}
				}).execute();
			}
		}).execute();
	}

	/**
	 * When appClosed is true the dialog cannot be dismissed by back or by an outside touch, and
	 * its only button disconnects and returns to the main screen; otherwise a plain OK closes it.
	 */
	private void showCodingError(String errorMessage, Boolean appClosed) {
		ProgressDialogs.dismiss(progressDialog);

		AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
		dialog.setTitle(getString(R.string.coding_error));
		dialog.setMessage(errorMessage);
		dialog.setIcon(R.drawable.ic_warning_red);

		if (appClosed) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.disconnect), (dialogInterface, i) -> {
				dialogInterface.dismiss();
				returnToMain();
			});
		} else {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
		}

		dialog.show();
	}

	/**
	 * The new baseline is a clone of what was just written, so hasUnsavedChanges becomes false and
	 * the next menu pass hides the code button. The climate note and the VIM unlock prompt each
	 * check their own conditions and may show nothing.
	 */
	private void onCodingSuccess() {
		ProgressDialogs.dismiss(progressDialog);

		backupData = CodingSession.getInstance().getPrimaryStore().clone();

		Toast.makeText(getApplicationContext(), getString(R.string.coding_success), Toast.LENGTH_SHORT).show();

		invalidateOptionsMenu();

		showClimateNote();
		showVimUnlock();
	}

	/**
	 * The coding run starts only after the gates in canCode pass and the user confirms the
	 * warning.
	 */
	private void confirmCoding() {
		if (!canCode()) {
			return;
		}

		AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
		dialog.setMessage(getString(R.string.coding_hint_message));
		dialog.setTitle(getString(R.string.coding_hint));
		dialog.setIcon(R.drawable.ic_warning_yellow);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.start_coding), (dialogInterface, i) -> {
			dialogInterface.dismiss();
			startCoding();
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
		dialog.show();
	}

	/**
	 * Triggered by the backup-saved local broadcast. The shared preference flag starts as true,
	 * and once the user ticks the checkbox and presses OK the dialog never appears again.
	 */
	private void showBackupMessage() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show = preferences.getBoolean("display_new_backup_message", true);

		if (!show) {
			return;
		}

		View view = getLayoutInflater().inflate(R.layout.dialog_new_backup, null);

		String message = getString(R.string.new_backup_message);
		SpannableString spannable = new SpannableString(message);
		Drawable image = getDrawable(R.drawable.ic_revert_text);
		image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_CENTER);

		// Replace the "%icon%" placeholder with the revert icon.
		int imageStart = message.indexOf("%icon%");
		int imageEnd = imageStart + 6;
		spannable.setSpan(span, imageStart, imageEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		final CheckBox checkBox = view.findViewById(R.id.checkBox);

		new MaterialAlertDialogBuilder(this)
				.setTitle(getString(R.string.new_backup_title))
				.setMessage(spannable)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written only when the box is checked; closing the dialog
						// without ticking it keeps the message enabled.
						if (checkBox.isChecked()) {
							preferences.edit().putBoolean("display_new_backup_message", false).apply();
						}
					}
				}).setView(view).show();
	}

	/**
	 * Skipped for EcuCodingRecord instances and for every address other than 0x78; it is reached
	 * only from onCodingSuccess.
	 */
	private void showClimateNote() {
		if (ecu instanceof EcuCodingRecord) {
			return;
		}

		if (ecu.getAddress() != 0x78) {
			return;
		}

		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.climate_control_note_title)
				.setMessage(R.string.climate_control_note_message)
				.setPositiveButton(R.string.ok, (dialog, which) -> {})
				.show();
	}

	/**
	 * Reached from onCreate when CAFDs are missing; the restore it offers is the only action the
	 * screen allows in that state.
	 */
	private void showCorruptedDialog() {
		if (!canCode()) {
			return;
		}

		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.CODING_DATA_CORRUPTED_TITLE)
				.setMessage(R.string.CODING_DATA_CORRUPTED_MESSAGE)
				.setCancelable(false)
				.setPositiveButton(R.string.restore, (dialogInterface, i) -> restoreBackup())
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void showUpdateRequired() {
		AlertDialog dialog = new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.coding_data_update_required)
				.setMessage(R.string.coding_data_update_required_message)
				.setPositiveButton(R.string.ok, null)
				.create();

		dialog.setCancelable(true);
		dialog.show();
	}

	private void showDemoMode() {
		AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();
		dialog.setTitle(getString(R.string.demo_mode));
		dialog.setMessage(getString(R.string.demo_mode_message));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
		dialog.show();
	}

	/**
	 * Also dismisses any running progress dialog. A null or empty message falls back to the
	 * no-coding-data text, and the expert switch row is shown together with the message.
	 */
	private void showMessage(String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (message != null && message.length() != 0) {
			emptyView.setText(message);
		} else {
			emptyView.setText(R.string.no_coding_data);
		}

		expertModeLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void openPurchase() {
		startActivity(new Intent(this, PurchaseActivity.class));
	}

	/**
	 * Registered in onCreate only on the full load path, after every early exit has passed;
	 * onDestroy unregisters it.
	 */
	private BroadcastReceiver backupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showBackupMessage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a connected vehicle interface there is nothing to read, so the activity closes
		// before inflating its layout.
		if (App.getInstance().getVehicleInterface() == null) {
			finish();
			return;
		}

		// The ECU arrives as an intent extra; FSCActivity and the result intent in applyBackup use
		// the same key.
		ecu = (Ecu) getIntent().getExtras().get("de.belrafen.bimmercode.ecu");
		vin = App.getInstance().getVehicleInterface().getVin();

		if (ecu == null || vin == null) {
			finish();
		} else {
			setContentView(R.layout.activity_ecu);

			emptyView = findViewById(R.id.ecu_empty_view);

			expertModeSwitch = findViewById(R.id.expert_mode_switch);
			expertModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setExpertMode(isChecked));

			expertModeLayout = findViewById(R.id.expert_mode_layout);
			expertModeLayout.setVisibility(View.VISIBLE);

			codeButton = findViewById(R.id.code_button);
			codeButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View view) {
					confirmCoding();
				}
			});

			progressIndicator = findViewById(R.id.progress_indicator);
			progressLayout = findViewById(R.id.progress_layout);
			progressText = findViewById(R.id.progress_text_view);

			ActionBar actionBar = this.getSupportActionBar();
			actionBar.setTitle(ecu.getDisplayTitle(this));
			actionBar.setSubtitle(ecu.getDisplayName());

			// The info can be null, and then the adapter-restriction check is skipped.
			CodingEcuInfo info = ecu.getEcuInfo(this);

			// Display a hint if the adapter is not allowed to code this ECU.
			if (info != null && info.getAdapterRestrictionEnabled() &&
					!App.getInstance().getAdapter().isUnrestricted()) {
				showMessage(getString(R.string.adapter_restriction));

				return;
			}

			if (ecu.hasMissingCafds()) {
				showMessage(getString(R.string.CODING_DATA_CORRUPTED_TITLE));

				showCorruptedDialog();

				return;
			}

			if (ecu.hasErrors()) {
				emptyView.setText(getString(R.string.ECU_CONTAINS_ERRORS));
				showMessage(getString(R.string.ECU_CONTAINS_ERRORS));
				invalidateOptionsMenu();

				return;
			}

			if (!ecu.isCodable()) {
				emptyView.setText(getString(R.string.ECU_NOT_SUPPORTED));
				showMessage(getString(R.string.ECU_NOT_SUPPORTED));
				invalidateOptionsMenu();

				return;
			}

			// Register the backup receiver.
			LocalBroadcastManager.getInstance(this).registerReceiver(backupReceiver,
					new IntentFilter(VehicleInterface.backupSavedKey));

			// Start loading the coding data.
			CodingSession.getInstance().reset();
			loadCodingData(ecu);
		}
	}

	/**
	 * The first stage of the load. On success it stores the catalog, installs the simple fragment
	 * and starts the read; on error it hides the inline progress and shows the no-data message.
	 */
	private void loadCodingData(Ecu target) {
		progressLayout.setVisibility(View.VISIBLE);

		descriptionsTask = new CodingDataDescriptionsTask(ecu, new CodingDataDescriptionsTask.CodingDataDescriptionsCallback() {
			@Override
			public void onError(Exception exception) {
				progressLayout.setVisibility(View.GONE);
				showMessage(getString(R.string.no_coding_data));
			}

			@Override
			public void onSuccess(ArrayList<CodingDescription> raw) {
				codingData = new EcuCollection(raw);
				setExpertMode(false);
				readCodingData();
			}
		});

		descriptionsTask.execute();
	}

	/**
	 * The second stage: it reads the unit's coding with a determinate bar, saves a backup, then
	 * builds the options with an indeterminate bar.
	 */
	private void readCodingData() {
		progressIndicator.setIndeterminate(false);

		App.getInstance().getVehicleInterface().runCodingTask(ecu, codingData, new VehicleInterface.CodingTaskCallback() {
			@Override
			public void onFailure(Exception exception) {
				if (exception != null && exception.getMessage() != null) {
					Timber.e(exception.getMessage());
				}

				showReadError(exception);
				invalidateOptionsMenu();
			}

			@Override
			public void onStepProgress(Boolean indeterminate, Integer progress, Boolean showText, double remaining) {
				// The bar can change to indeterminate only while it is hidden.
				progressIndicator.setVisibility(View.INVISIBLE);
				progressIndicator.setIndeterminate(indeterminate);
				progressIndicator.setVisibility(View.VISIBLE);
				progressIndicator.setProgress(progress.intValue());
				// For example, progress 42 with 90 seconds remaining, on an adapter that supports
				// time estimates, shows "42 % - " followed by the formatter's text; without
				// estimates it shows "42 %", and indeterminate progress clears the text.
				progressText.setVisibility(showText.booleanValue() ? View.VISIBLE : View.INVISIBLE);

				if (indeterminate) {
					progressText.setText("");
				} else if (remaining > 0.0 && App.getInstance().getAdapter().isTimeEstimateSupported()) {
					TimeRemainingFormatter formatter = new TimeRemainingFormatter(EcuActivity.this);
					String text = String.format(Locale.getDefault(), "%d %% - %s", progress, formatter.format(remaining));
					progressText.setText(text);
				} else {
					String text = String.format(Locale.getDefault(), "%d %%", progress);
					progressText.setText(text);
				}
			}

			@Override
			public void onComplete(CodingBlocks data) {
				// The session works on the object that was read, while the backup store and the
				// baseline get clones rather than the same object.
				CodingSession.getInstance().setPrimaryStore(data);
				CodingSession.getInstance().setBackupStore(data.clone());
				backupData = data.clone();

				// Outside of demo mode the read data must be saved as a backup before coding.
				if (!App.getInstance().isDemoMode()) {
					VehicleInterface vehicleInterface = App.getInstance().getVehicleInterface();

					// If saving the backup fails, the read error dialog is shown and no options
					// are loaded, so no coding can start.
					if (!vehicleInterface.saveBackup(EcuActivity.this, ecu, CodingSession.getInstance().getPrimaryStore())) {
						showMessage(getString(R.string.no_coding_data));
						showReadError(new Exception("Backup could not be saved"));

						return;
					}
				}

				// The bar switches to indeterminate while the options are built, since that stage
				// reports no progress.
				progressIndicator.setVisibility(View.INVISIBLE);
				progressIndicator.setIndeterminate(true);
				progressIndicator.setVisibility(View.VISIBLE);
				progressText.setText("");

				Integer series = SeriesModel.getSavedSeries(EcuActivity.this);

				dataLoadTask = new EcuDataLoadTask(ecu, series, getHmiVersionFlag(), codingData,
						new EcuDataLoadTask.EcuDataLoadListener() {
					@Override
					public void onNoData() {
						// Even with no options the list is refreshed, so the fragment and the menu
						// reflect the loaded catalog.
						progressLayout.setVisibility(View.GONE);

						if (ecu.getEcuInfo(EcuActivity.this) != null && !ecu.getEcuInfo(EcuActivity.this).getExpertModeEnabled()) {
							expertModeLayout.setVisibility(View.VISIBLE);
						} else {
							expertModeLayout.setVisibility(View.VISIBLE);
						}

						refreshOptions();
					}

					@Override
					public void onDataLoaded(ArrayList<CodingOption> options) {
						progressLayout.setVisibility(View.GONE);
						codingOptions = options;

						if (ecu.getEcuInfo(EcuActivity.this) != null && !ecu.getEcuInfo(EcuActivity.this).getExpertModeEnabled()) {
							expertModeLayout.setVisibility(View.VISIBLE);
						} else {
							expertModeLayout.setVisibility(View.VISIBLE);
						}

						refreshOptions();
					}
				});

				dataLoadTask.execute();
			}

			@Override
			public void onBlockProgress(Boolean indeterminate, Integer progress, double remaining) {
				onStepProgress(indeterminate, progress, Boolean.TRUE, remaining);
			}
		});
	}

	private void startCoding() {
		// Each run replaces the progressDialog field, and the callbacks below update whichever
		// dialog is current.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.coding));
		progressDialog.setMessage(getString(R.string.preparing_coding));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		// Writes the edited primary store with backupData as the baseline, and reports through the
		// callback.
		App.getInstance().getVehicleInterface().writeCoding(this, ecu, CodingSession.getInstance().getPrimaryStore(),
				backupData, codingData, new VehicleInterface.CodingCallback() {
			@Override
			public void onError(String errorMessage, Boolean appClosed) {
				showCodingError(errorMessage, appClosed);
			}

			@Override
			public void onDone() {
				onCodingSuccess();
			}

			@Override
			public void onProgress(Boolean indeterminate, Integer progress, String message, double remaining) {
				progressDialog.setIndeterminate(indeterminate);
				progressDialog.setProgress(progress);
				progressDialog.setMessage(message);

				if (indeterminate) {
					progressDialog.setProgressText("");
				} else if (remaining > 0.0 && App.getInstance().getAdapter().isTimeEstimateSupported()) {
					TimeRemainingFormatter formatter = new TimeRemainingFormatter(EcuActivity.this);
					String text = String.format(Locale.getDefault(), "%d %% - %s", progress, formatter.format(remaining));
					progressDialog.setProgressText(text);
				} else {
					String text = String.format(Locale.getDefault(), "%d %%", progress);
					progressDialog.setProgressText(text);
				}
			}
		});
	}

	private void restoreBackup() {
		// The backup is the one saved after the read in readCodingData; when none is stored, a
		// dialog explains this and nothing is written.
		final CodingBlocks backup = App.getInstance().getVehicleInterface().loadBackup(this, ecu);

		if (backup == null) {
			new MaterialAlertDialogBuilder(this)
					.setTitle(R.string.restore)
					.setMessage(R.string.restore_missing_backup_message)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, null)
					.show();

			return;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.restore));
		progressDialog.setMessage(getString(R.string.preparing_coding));
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		// A null baseline is passed here, unlike startCoding, which passes backupData.
		App.getInstance().getVehicleInterface().writeCoding(this, ecu, backup, null, codingData,
				new VehicleInterface.CodingCallback() {
			@Override
			public void onError(String errorMessage, Boolean appClosed) {
				showRestoreError();
			}

			@Override
			public void onDone() {
				VehicleInterface vehicleInterface = App.getInstance().getVehicleInterface();
				vehicleInterface.deleteBackup(EcuActivity.this, ecu);
				applyBackup(backup);
			}

			@Override
			public void onProgress(Boolean indeterminate, Integer progress, String message, double remaining) {
				progressDialog.setIndeterminate(indeterminate);
				progressDialog.setProgress(progress);
				progressDialog.setMessage(message);

				if (indeterminate) {
					progressDialog.setProgressText("");
				} else if (remaining > 0.0 && App.getInstance().getAdapter().isTimeEstimateSupported()) {
					TimeRemainingFormatter formatter = new TimeRemainingFormatter(EcuActivity.this);
					String text = String.format(Locale.getDefault(), "%d %% - %s", progress, formatter.format(remaining));
					progressDialog.setProgressText(text);
				} else {
					String text = String.format(Locale.getDefault(), "%d %%", progress);
					progressDialog.setProgressText(text);
				}
			}
		});
	}

	/**
	 * Every call creates a new fragment, clears the whole back stack and replaces the container,
	 * even when the mode does not change.
	 */
	public void setExpertMode(boolean enabled) {
		expertMode = enabled;

		DebouncedListFragment fragment;
		Refreshable codingFragment;

		if (enabled) {
			ExpertCodingFragment expertFragment = new ExpertCodingFragment();
			fragment = expertFragment;
			codingFragment = expertFragment;
		} else {
			SimpleCodingFragment simpleFragment = new SimpleCodingFragment();
			fragment = simpleFragment;
			codingFragment = simpleFragment;
		}

		invalidateOptionsMenu();

		currentFragment = codingFragment;

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();

		// Keep the switch in sync with the current mode.
		if (expertMode && !expertModeSwitch.isChecked()) {
			expertModeSwitch.setChecked(true);
		} else if (!expertMode && expertModeSwitch.isChecked()) {
			expertModeSwitch.setChecked(false);
		}

		if (expertMode) {
			// The warning is skipped when the adapter is a MockElmAdapter.
			if (App.getInstance().getAdapter() instanceof MockElmAdapter) {
				return;
			}

			showExpertWarning();
		}
	}

	/**
	 * Cancel turns expert mode back off through setExpertMode; accepting only writes a log line.
	 */
	private void showExpertWarning() {
		new MaterialAlertDialogBuilder(this)
				.setMessage(R.string.expert_mode_warning_message)
				.setCancelable(false)
				.setTitle(R.string.expert_mode_warning_title)
				.setIcon(R.drawable.ic_warning_red)
				.setPositiveButton(R.string.accept, (dialog, which) -> Timber.e("Switched to expert mode"))
				.setNegativeButton(R.string.cancel, (dialog, which) -> setExpertMode(false))
				.create()
				.show();
	}

	/**
	 * Only option types 0 and 1 open an activity; any other type just updates the session.
	 */
	private void openOption(CodingOption option) {
		CodingSession.getInstance().setCatalog(codingData);
		CodingSession.getInstance().setCurrentOption(option);

		if (option.getType() == 0) {
			Intent intent = new Intent(EcuActivity.this, CodingOptionActivity.class);
			startActivity(intent);
		}
		else if (option.getType() == 1) {
			Intent intent = new Intent(EcuActivity.this, AngelEyesBrightnessCodingOptionActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Passing true lets FSC open in demo mode, while the purchase and cloud checks still apply.
	 */
	private void openFsc() {
		if (!canProceed(true)) {
			return;
		}

		Intent intent = new Intent(this, FSCActivity.class);
		intent.putExtra("de.belrafen.bimmercode.ecu", ecu);
		startActivity(intent);
	}

	private void confirmRestore() {
		if (!canCode()) {
			return;
		}

		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.restore)
				.setMessage(R.string.restore_message)
				.setCancelable(false)
				.setPositiveButton(R.string.perform_recovery, (dialog, which) -> restoreBackup())
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Puts the catalog in the session for the search activity.
	 */
	private void openSearch() {
		CodingSession.getInstance().setPrimaryStore(CodingSession.getInstance().getPrimaryStore());
		CodingSession.getInstance().setCatalog(codingData);

		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	private void openVimUnlock() {
		startActivity(new Intent(this, VimUnlockActivity.class));
	}

	/**
	 * Offered only for these two primary CAFDs, and only when the catalog has the option and its
	 * variant that matches the current primary store is named ACTIVE.
	 */
	private void showVimUnlock() {
		if (ecu instanceof EcuCodingRecord || ecu.getCafds() == null || ecu.getCafds().findPrimaryItem() == null) {
			return;
		}

		String vehicleCafdString = ecu.getCafds().findPrimaryItem().getSerialHex();

		if (!vehicleCafdString.equals("00001EF6") && !vehicleCafdString.equals("00003E52")) {
			return;
		}

		CodingOption vim = findOption("SPEEDLOCK_FREISCHALTMENU");

		if (vim == null) {
			return;
		}

		if (!vim.findMatchingVariant(codingData, CodingSession.getInstance().getPrimaryStore()).getName().equals("ACTIVE")) {
			return;
		}

		new MaterialAlertDialogBuilder(this)
				.setTitle(R.string.vim_unlock)
				.setMessage(R.string.vim_unlock_message)
				.setPositiveButton(R.string.start_vim_unlock, (dialog, which) -> openVimUnlock())
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * FSC and restore appear only after the inline progress is GONE. In the restore condition &&
	 * binds tighter than ||, so a unit with missing CAFDs qualifies even when it is not codable,
	 * but a later check hides both items whenever the ECU has errors.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.ecu_menu, menu);

		MenuItem fscItem = menu.findItem(R.id.fsc_menu_item);
		fscItem.setVisible(ecu.isSpecialEcu() && progressLayout.getVisibility() == View.GONE);

		MenuItem restoreItem = menu.findItem(R.id.restore_menu_item);
		restoreItem.setVisible((!ecu.hasErrors() && ecu.isCodable() || ecu.hasMissingCafds())
				&& progressLayout.getVisibility() == View.GONE);

		// Hide FSC and restore if the ECU contains errors.
		if (ecu.hasErrors()) {
			restoreItem.setVisible(false);
			fscItem.setVisible(false);
		}

		// The floating code button follows the same unsaved-changes test here and in
		// onPrepareOptionsMenu.
		if (hasUnsavedChanges()) {
			codeButton.setVisibility(View.VISIBLE);
		} else {
			codeButton.setVisibility(View.GONE);
		}

		// Only show the search in expert mode once loading has finished.
		menu.findItem(R.id.search).setVisible(expertMode && progressLayout.getVisibility() == View.GONE);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.restore_menu_item: {
				confirmRestore();

				return true;
			}
			case R.id.fsc_menu_item: {
				openFsc();

				return true;
			}
			// The Up arrow goes through onBackPressed so that it gets the unsaved-changes prompt
			// too.
			case android.R.id.home: {
				onBackPressed();

				return true;
			}
			case R.id.search: {
				openSearch();

				return true;
			}

			default: {
				return super.onOptionsItemSelected(menuItem);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Also runs when onCreate exited before registering the receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backupReceiver);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after the activities started from here return, so the list and the code button
		// follow the session's current primary store.
		invalidateOptionsMenu();

		refreshOptions();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen cancels a running descriptions load and the vehicle interface's
		// current operation, so a read interrupted here must start again.
		if (descriptionsTask != null) {
			descriptionsTask.cancel(true);
		}

		App.getInstance().getVehicleInterface().cancel();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (hasUnsavedChanges()) {
			codeButton.setVisibility(View.VISIBLE);
		} else {
			codeButton.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * Called when a dialog this activity listens to closes; it redraws the fragment and the menu,
	 * and it needs currentFragment to be set.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		currentFragment.refresh();
		invalidateOptionsMenu();
	}
}
