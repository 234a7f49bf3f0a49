/*
 * Renders each adapter type option into the shared choice row layout, reusing recycled rows, with
 * the option's name as the title and the radio button following its selected flag.
 */
package de.belrafen.bimmercode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;

/**
 * Shows the adapter types, the chosen one marked.
 */
public class AdapterOptionsAdapter extends ArrayAdapter<AdapterOption> {

    public AdapterOptionsAdapter(Context context, ArrayList<AdapterOption> options) {
        super(context, 0, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_choice, parent, false);
        }
        AdapterOption option = getItem(position);
        ((TextView) convertView.findViewById(R.id.title_text_view)).setText(option.getName());
        // Options have only a name, so the layout's subtitle is hidden; doing it on every bind
        // also covers recycled rows.
        convertView.findViewById(R.id.subtitle_text_view).setVisibility(View.GONE);
        ((RadioButton) convertView.findViewById(R.id.radio_button)).setChecked(option.isSelected());
        return convertView;
    }
}
