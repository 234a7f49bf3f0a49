/*
 * Backs the expert-mode list with a list of data groups held by reference, so changes to that list
 * show once the list is notified; each row reuses the two-line system layout.
 */
package de.belrafen.bimmercode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.belrafen.bimmercode.models.DataGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The ECU's data groups for the expert-mode list: each row shows a group's name and address.
 */
public class EcuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DataGroup> groups;

    public EcuAdapter(Context context, ArrayList<DataGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public DataGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DataGroup group = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(group.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.format(Locale.US, "%04X", group.getAddress()));
        return view;
    }
}
