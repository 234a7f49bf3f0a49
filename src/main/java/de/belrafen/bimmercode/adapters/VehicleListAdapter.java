/*
 * Binds VehicleItem rows to one reused layout with a title, a subtitle and a radio button. The
 * items come from the list handed to ArrayAdapter.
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
 * Shows the models of a series with their descriptions, the chosen one marked.
 */
public class VehicleListAdapter extends ArrayAdapter<VehicleItem> {

    public VehicleListAdapter(Context context, ArrayList<VehicleItem> items) {
        // The resource is 0 because getView inflates its own layout, so ArrayAdapter's default
        // layout is never used.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a convertView may still show another item until it is filled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_choice, parent, false);
        }
        // Title, subtitle and radio state are all set on every call, so a reused row keeps nothing
        // of its last item. The radio mirrors isSelected at bind time, so a change shows once the
        // row is drawn again.
        VehicleItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title_text_view)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.subtitle_text_view)).setText(item.getDescription());
        ((RadioButton) convertView.findViewById(R.id.radio_button)).setChecked(item.isSelected());
        return convertView;
    }
}
