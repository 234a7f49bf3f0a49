package de.belrafen.bimmercode.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.models.Ecu;

import java.util.ArrayList;

/**
 * Lists the control units that the ECU scan found; a tap opens one in EcuActivity. Back returns
 * to the model list.
 */
public class EcusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecus);

        final ArrayList<Ecu> ecus = App.getInstance().getVehicleInterface().getItems();
        ListView ecuListView = findViewById(R.id.ecu_list_view);
        ecuListView.setAdapter(new EcuListAdapter(this, ecus));
        ecuListView.setOnItemClickListener((parent, view, position, id) -> openEcu(ecus.get(position)));
    }

    private void openEcu(Ecu ecu) {
        Intent intent = new Intent(this, EcuActivity.class);
        intent.putExtra("de.belrafen.bimmercode.ecu", ecu);
        startActivity(intent);
    }

    /**
     * One row per ECU: its group's icon, its name and its group's description; a warning icon
     * marks an ECU whose error memory holds errors (the scan sets it as selected).
     */
    private static class EcuListAdapter extends ArrayAdapter<Ecu> {

        EcuListAdapter(Context context, ArrayList<Ecu> ecus) {
            super(context, 0, ecus);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_ecu, parent, false);
            }
            Ecu ecu = getItem(position);
            ((ImageView) convertView.findViewById(R.id.icon_image_view)).setImageResource(ecu.getIconResource());
            ((TextView) convertView.findViewById(R.id.title_text_view)).setText(ecu.getDisplayTitle(getContext()));
            ((TextView) convertView.findViewById(R.id.subtitle_text_view)).setText(ecu.getDisplayName());
            convertView.findViewById(R.id.error_image_view).setVisibility(ecu.hasErrors() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
