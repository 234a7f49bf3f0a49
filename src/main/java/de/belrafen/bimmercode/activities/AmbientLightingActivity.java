package de.belrafen.bimmercode.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.models.ColorOption;

import java.util.ArrayList;

/**
 * The ambient lighting editors that EcuActivity opens by the ECU's variant: one row per colour
 * slot, with its swatch and name as read from the session's primary store. A tap offers the
 * editor's palette by name; the pick is written into the primary store and the rows are read
 * again, so EcuActivity shows its code button on return.
 */
public abstract class AmbientLightingActivity extends AppCompatActivity {
    private final ArrayList<String> labels = new ArrayList<>();
    private final ArrayList<Integer> colors = new ArrayList<>();
    private ListView listView;

    /**
     * Adds the rows through addRow, read from the primary store.
     */
    protected abstract void loadRows();

    /**
     * The palette's colour names, in palette order.
     */
    protected abstract String[] getPaletteNames();

    /**
     * Writes the palette's colour at paletteIndex into the slot of the row.
     */
    protected abstract void writeColor(int row, int paletteIndex);

    protected void addRow(String label, int color) {
        labels.add(label);
        colors.add(color);
    }

    /** The names of a ColorOption palette, in palette order. */
    protected static String[] getNames(ArrayList<ColorOption> palette) {
        String[] names = new String[palette.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = palette.get(i).getName();
        }
        return names;
    }

    /**
     * A row's text: the profile, the slot (0 = primary) and the colour's name.
     */
    protected String getRowLabel(String profile, int slot, String colorName) {
        return getString(R.string.ambient_row, profile, getResources().getStringArray(R.array.ambient_slots)[slot], colorName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambient_lighting);

        listView = findViewById(R.id.list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> new MaterialAlertDialogBuilder(this)
                .setTitle(labels.get(position))
                .setItems(getPaletteNames(), (dialog, which) -> {
                    writeColor(position, which);
                    showRows();
                })
                .show());
        showRows();
    }

    private void showRows() {
        labels.clear();
        colors.clear();
        loadRows();

        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_ambient_color, R.id.name, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.swatch).setBackgroundColor(colors.get(position));
                return row;
            }
        });
    }
}
