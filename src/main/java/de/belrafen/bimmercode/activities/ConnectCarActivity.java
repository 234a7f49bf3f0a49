/*
 * Lets the user pick a vehicle model, then runs a chain of asynchronous steps on the vehicle
 * interface held by App: completion and terminal check, VIN, vehicle order, i-level, then an ECU
 * scan that opens EcusActivity. Each step starts from the success callback of the step before it,
 * and each first checks the shared aborted flag, so back or cancel stops callbacks that arrive
 * later. Any failure goes to showConnectionError, which brings back the model list, shows a dialog
 * and disconnects the adapter. The category number from the intent picks which interface class is
 * built and which models are listed.
 */
package de.belrafen.bimmercode.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.VehicleListAdapter;
import de.belrafen.bimmercode.adapters.VehicleItem;
import de.belrafen.bimmercode.listeners.ClickListener;
import de.belrafen.bimmercode.models.ESeriesVehicleInterface;
import de.belrafen.bimmercode.models.VehicleInterface;
import de.belrafen.bimmercode.models.EcuHeader;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.SeriesModel;
import de.belrafen.bimmercode.models.EcuGroup;
import de.belrafen.bimmercode.models.VehicleCodingTask;
import de.belrafen.bimmercode.models.InitializationStep;
import de.belrafen.bimmercode.models.EcuIdentSet;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConnectCarActivity extends AppCompatActivity {
    /**
     * Category number from the launching intent. The values 1, 2 and 3 pick the interface class in
     * createVehicleInterface, and the value also filters the models offered in
     * loadVehicleSelection.
     */
    private int series;
    /**
     * Set true by abortConnection and false at each startConnection. Every chain step returns at
     * once while it is true, so callbacks that arrive after back or cancel do nothing.
     */
    private Boolean aborted;
    private Button continueButton;
    private ListView vehicleListView;
    private LinearLayout contentLayout;
    private LinearLayout progressLayout;
    private LinearProgressIndicator progressIndicator;
    private TextView progressText;

    @Override
    public void onBackPressed() {
        // Stops the running interface and disconnects the adapter before the default back handling
        // closes the screen.
        abortConnection();
        super.onBackPressed();
    }

    /**
     * All three interface classes wrap the same shared adapter, and the result is stored in App,
     * where every later step reads it. Category 1 also gets the series id saved from the list. Any
     * other value shows an error dialog and stores nothing.
     */
    private void createVehicleInterface() {
        VehicleInterface vehicleInterface;
        if (series == 3) {
            vehicleInterface = new InitializationStep(App.getInstance().getAdapter());
        } else if (series == 2) {
            vehicleInterface = new VehicleCodingTask(App.getInstance().getAdapter());
        } else if (series == 1) {
            int seriesId = SeriesModel.getSavedSeries(this);
            vehicleInterface = new ESeriesVehicleInterface(App.getInstance().getAdapter(), seriesId);
        } else {
            String errorMessage = getString(R.string.car_connection_error_message);
            showConnectionError(errorMessage, false, false);
            return;
        }

        App.getInstance().setVehicleInterface(vehicleInterface);
    }

    private void registerTerminalListener() {
        if (this.aborted) {
            return;
        }

        // Both outcomes lead to checkTerminalStatus, so a failure here does not end the chain by
        // itself; the terminal check decides whether to go on.
        App.getInstance().getVehicleInterface().complete(new VehicleInterface.CompletionCallback() {
            @Override
            public void onFailure() {
                checkTerminalStatus();
            }

            @Override
            public void onDone() {
                checkTerminalStatus();
            }
        });
    }

    private void abortConnection() {
        // The flag is set before stop and disconnect, so any callback fired while they run already
        // sees it and returns.
        aborted = true;
        // The null checks cover back or cancel before continue was ever pressed, when no interface
        // or adapter may exist yet.
        if (App.getInstance().getVehicleInterface() != null) {
            App.getInstance().getVehicleInterface().stop();
        }

        if (App.getInstance().getAdapter() != null) {
            App.getInstance().getAdapter().disconnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry this extra. getExtras() is null when an intent has no
        // extras at all.
        series = this.getIntent().getExtras().getInt("de.belrafen.bimmercode.series");

        // Keeps the display awake for the whole scan, which can take a while.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_connect_car);

        vehicleListView = findViewById(R.id.vehicle_selection_list_view);
        continueButton = findViewById(R.id.continue_button);

        contentLayout = findViewById(R.id.content_layout);
        progressLayout = findViewById(R.id.progress_layout);
        progressIndicator = findViewById(R.id.progress_indicator);
        progressText = findViewById(R.id.progress_text_view);
        // Only the model list shows at first; startConnection swaps the two layouts.
        progressLayout.setVisibility(View.GONE);

        continueButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                startConnection();
            }
        });

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Stops any connection in progress before the screen closes.
                abortConnection();

                finish();
            }
        });

        // Fills the list and enables continue only when a saved model is found in it.
        loadVehicleSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to this screen, for example when coming back from
        // EcusActivity: the model list shows again, and continue runs the chain anew.
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * onFailure ends the chain with an error dialog; onReady moves on to the VIN.
     */
    private void checkTerminalStatus() {
        if (aborted) {
            return;
        }

        // The readiness check runs on the interface stored by createVehicleInterface for this
        // attempt.
        App.getInstance().getVehicleInterface().checkProgrammingReady(new VehicleInterface.ReadyCallback() {
                @Override
                public void onFailure() {
                    Timber.e("Invalid terminal status");
                    String errorMessage = getString(R.string.terminal_invalid_status_error);
                    showConnectionError(errorMessage, false, false);
                }

                @Override
                public void onReady() {
                    readVin();
                }
        });
    }

    private void startConnection() {
        // The bar stays indeterminate until the ECU scan, the only step with a known count. It can
        // change to indeterminate only while it is hidden.
        progressIndicator.setIndeterminate(true);

        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        // Cleared before registerTerminalListener, which returns at once while the flag is set, so
        // a retry after an earlier abort runs again.
        aborted = false;

        createVehicleInterface();
        registerTerminalListener();
    }

    private void readEcus() {
        if (aborted) {
            return;
        }

        // This local shadows the category field and holds the model id saved from the list, which
        // selects the ECU groups to scan.
        int series = SeriesModel.getSavedSeries(this);
        final ArrayList<EcuGroup> groups = EcuGroup.getGroupsForSeries(series);

        // The group count is known from here on, so the bar shows real progress.
        progressIndicator.setIndeterminate(false);

        App.getInstance().getVehicleInterface().scanEcus(this, groups, new VehicleInterface.ScanCallback() {
            @Override
            public void onEcu(final Integer index) {
                // Percentage of groups done, truncated to an int: with 8 groups, index 3 gives 3 /
                // 8 * 100 = 37.5, shown as 37. The text adds one to the index and reads 4 of 8.
                final double progress = (((float)index / (float)groups.size()) * 100);
                // The animated setProgress overload exists only from API 24 (N); older releases
                // use the plain one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressIndicator.setProgress((int)progress, true);
                } else {
                    progressIndicator.setProgress((int)progress);
                }
                String progressFormat = getString(R.string.ecu_progress_format);
                progressText.setText(String.format(progressFormat, index + 1, groups.size()));
            }

            @Override
            public void onDone() {
                Timber.e("Ecus:");

                // Logs every ECU found; getItems may return null, so that case is guarded.
                ArrayList<Ecu> items = App.getInstance().getVehicleInterface().getItems();
                if (items != null) {
                    for (Ecu ecu : items) {
                        Timber.e(ecu.toString());
                    }
                }

                // Fills the bar before leaving; onStart shows the model list again when the user
                // comes back.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressIndicator.setProgress(100, true);
                } else {
                    progressIndicator.setProgress(100);
                }
                openEcusActivity();
            }
        });
    }

    /**
     * Matches the dialog click listener signature; the dialog and button arguments are not used.
     */
    private void openManualFromDialog(DialogInterface dialog, int which) {
        openManualUrl();
    }

    private void openWebsiteFromDialog(DialogInterface dialog, int which) {
        openPurchaseUrl();
    }

    private void openEcusActivity() {
        Intent intent = new Intent(this, EcusActivity.class);
        startActivity(intent);
    }

    private void showConnectionError(String message, boolean showManual, boolean showWebsite) {
        // Returns when the activity is already closing, for example after cancel, and in that case
        // the disconnect at the end is skipped too.
        if (this.isFinishing()) {
            return;
        }

        // Brings back the model list so the user can try again with continue.
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(this);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.connection_error));
        dialog.setMessage(message);

        // The manual and website buttons share the neutral slot, so when both flags are set the
        // website button replaces the manual one. Every call in this activity passes false for
        // both.
        if (showManual) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.open_manual), (dialogInterface, which) -> openManualFromDialog(dialogInterface, which));
        }

        if (showWebsite) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.open_website), (dialogInterface, which) -> openWebsiteFromDialog(dialogInterface, which));
        }

        // With no link button, a single OK closes the dialog; otherwise a cancel button sits
        // beside the link. The empty listeners do nothing beyond the dialog's own dismiss.
        if (!showManual && !showWebsite) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, which) -> {});
        }

        dialog.show();

        // Disconnects the adapter after each failure; the vehicle interface itself is not stopped
        // here.
        App.getInstance().getAdapter().disconnect();
    }

    private void openManualUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.MANUAL_URL)));
        startActivity(intent);
    }

    private void openPurchaseUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.PURCHASE_ADAPTER_URL)));
        startActivity(intent);
    }

    private void readILevel() {
        if (aborted) {
            return;
        }

        // Fourth step; the vehicle info is not read here, and success moves on to the ECU scan.
        App.getInstance().getVehicleInterface().readVehicleInfo(new VehicleInterface.VehicleInfoCallback() {

            @Override
            public void onFailure(Exception exception) {
                Timber.e("Error reading i-level");
                String errorMessage = getString(R.string.car_connection_error_message);
                showConnectionError(errorMessage, false, false);
            }

            @Override
            public void onVehicleInfo(EcuIdentSet vehicleInfo) {
                readEcus();
            }
        });
    }

    private void readVin() {
        if (aborted) {
            return;
        }

        // Second step; the VIN is only logged before moving on to the vehicle order.
        App.getInstance().getVehicleInterface().readVin(new VehicleInterface.VinCallback() {

            @Override
            public void onFailure() {
                Timber.e("Error reading VIN");
                String errorMessage = getString(R.string.car_connection_error_message);
                showConnectionError(errorMessage, false, false);
            }

            @Override
            public void onVin(String vin) {
                Timber.d("VIN: " + vin);
                readVehicleOrder();
            }
        });
    }

    /**
     * Third step; the vehicle order is not used here, success only advances to the i-level.
     */
    private void readVehicleOrder() {
        if (aborted) {
            return;
        }

        App.getInstance().getVehicleInterface().readVehicleOrder(new VehicleInterface.VehicleOrderCallback() {
            @Override
            public void onFailure(Exception exception) {
                Timber.e("Error reading VO");
                String errorMessage = getString(R.string.car_connection_error_message);
                showConnectionError(errorMessage, false, false);
            }

            @Override
            public void onVehicleOrder(EcuHeader vehicleOrder) {
                readILevel();
            }
        });
    }

    private void loadVehicleSelection() {
        // The saved model id decides which row starts out selected.
        int currentSeriesId = SeriesModel.getSavedSeries(this);

        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.vehicle));

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_series_selection, null);
        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(R.string.vehicle_selection);

        // Only models of the category passed in the intent are offered.
        ArrayList<SeriesModel> seriesModels = SeriesModel.getSeriesModels(this, series);
        ArrayList<VehicleItem> items = new ArrayList<>();
        for (SeriesModel seriesModel : seriesModels) {
            VehicleItem vehicleItem = new VehicleItem(seriesModel.getName(), seriesModel.getDescription(), seriesModel.getSeriesId());
            vehicleItem.setSelected(vehicleItem.getSeriesId() == currentSeriesId);
            items.add(vehicleItem);
        }

        // Sorts by category, then by name within a category, both ignoring case, so a category
        // value "F" comes before "G" no matter how the names compare.
        Collections.sort(items, new Comparator<VehicleItem>() {
            @Override
            public int compare(VehicleItem o1, VehicleItem o2) {
                int result = o1.getCategory().compareToIgnoreCase(o2.getCategory());
                return result == 0 ? o1.getName().compareToIgnoreCase(o2.getName()) : result;
            }
        });

        // Position of the saved model in the sorted list. It stays -1 when that id is not offered,
        // which leaves continue disabled until a row is tapped.
        int position = -1;
        for (VehicleItem item : items) {
            if (item.getSeriesId() == currentSeriesId) {
                position = items.indexOf(item);
            }
        }

        continueButton.setEnabled(position > - 1);

        VehicleListAdapter adapter = new VehicleListAdapter(this, items);
        vehicleListView.setAdapter(adapter);
        // Scrolls so the saved row is visible.
        vehicleListView.setSelection(position);
        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single selection: only the tapped row is marked, then the list is
                // redrawn.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }

                adapter.notifyDataSetChanged();

                // Saved at once, because createVehicleInterface and readEcus read the saved id,
                // not the list, when continue is pressed.
                SeriesModel.saveSeries(items.get(position).getSeriesId(), ConnectCarActivity.this);

                continueButton.setEnabled(true);
            }
        });
    }
}
