package de.belrafen.bimmercode.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.codingtasks.RequestTask;
import de.belrafen.bimmercode.codingtasks.TaskListener;
import de.belrafen.bimmercode.codingtasks.TaskResult;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.FscStatus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the FSC records that one control unit holds, each as FscStatus gives it (application
 * number, its name, status). The ECU comes as the extra that EcuActivity sets.
 */
public class FSCActivity extends AppCompatActivity {

    // ReadDataByIdentifier of the FSC records: the reply repeats the identifier, then 6 bytes per record
    static final byte[] READ_FSC_RECORDS = {0x22, 0x25, 0x00};
    static final int RECORD_LENGTH = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsc);

        Ecu ecu = (Ecu) getIntent().getExtras().get("de.belrafen.bimmercode.ecu");
        new RequestTask(App.getInstance().getAdapter(), ecu.getAddress(), READ_FSC_RECORDS, 2).execute(new TaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                byte[] data = result.getResponse().getData();

                ArrayList<FscStatus> records = new ArrayList<>();
                for (int i = 3; i + RECORD_LENGTH <= data.length; i += RECORD_LENGTH) {
                    records.add(new FscStatus(Arrays.copyOfRange(data, i, i + RECORD_LENGTH)));
                }
                ((ListView) findViewById(R.id.fsc_list_view)).setAdapter(new ArrayAdapter<>(FSCActivity.this, android.R.layout.simple_list_item_1, records));
            }

            @Override
            public void onError(Exception e) {
                showError();
            }

            @Override
            public void onProgress(int percent, double remaining) {
            }
        });
    }

    private void showError() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.read_error)
                .setMessage(R.string.fsc_read_error_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
