/*
 * Shows a list of byte values held by reference, one two-line row per byte with the row position
 * as its index, and forwards taps to the listener with that position, which the caller maps back
 * to the byte.
 */
package de.belrafen.bimmercode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The bytes of a raw value, one row each with its index and its value in hex; a tap on a row is
 * passed on with the row's position.
 */
public class ParamByteAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> values;
    private final ByteClickListener listener;

    public ParamByteAdapter(Context context, ArrayList<Integer> values, ByteClickListener listener) {
        this.context = context;
        this.values = values;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Integer getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.format(Locale.US, "Byte %d", position));
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.format(Locale.US, "%02X", getItem(position)));
        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onByteClicked(position);
            }
        });
        return view;
    }

    public interface ByteClickListener {
        void onByteClicked(int position);
    }
}
