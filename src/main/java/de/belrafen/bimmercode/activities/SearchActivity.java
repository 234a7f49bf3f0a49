/*
 * Lists, as the user types, the catalog functions whose names contain the typed text, each row
 * showing the function and its group name. Every text change rebuilds the shared results list from
 * CodingSession's catalog and refreshes the adapter backed by that same list. A tap stores the
 * function's group as the session selection and opens the group screen, which reads the group from
 * the session.
 */
package de.belrafen.bimmercode.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingSession;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the catalog's functions whose name contains the typed text (any case); a tap selects the
 * function's data group in the session and opens it.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Backing list of the adapter; search clears and refills it in place, so the adapter sees the
     * new contents after notifyDataSetChanged.
     */
    private final ArrayList<CodingFunction> results = new ArrayList<>();
    private ArrayAdapter<CodingFunction> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.search);

        // The two-line system layout is filled by hand in getView, because the default binding
        // would only put toString into text1.
        adapter = new ArrayAdapter<CodingFunction>(this, android.R.layout.simple_list_item_2, android.R.id.text1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                CodingFunction function = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(function.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(function.getGroup().getName());
                return view;
            }
        };

        ListView listView = findViewById(R.id.list_view);
        // The empty view shows whenever results is empty, which is also the state before anything
        // is typed.
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CodingSession.getInstance().setSelection(adapter.getItem(position).getGroup());
                startActivity(new Intent(SearchActivity.this, CodingDataDescriptionGroupActivity.class));
            }
        });

        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        results.clear();
        // Both sides are lowercased with Locale.US, so case is ignored the same way whatever the
        // device locale; e.g. "  Light " becomes "light" and matches a function named "Daylight".
        String query = text.trim().toLowerCase(Locale.US);
        // Blank or whitespace-only text gives no results rather than the whole catalog.
        if (!query.isEmpty()) {
            for (CodingFunction function : CodingSession.getInstance().getCatalog().getAllSettings()) {
                if (function.getName().toLowerCase(Locale.US).contains(query)) {
                    results.add(function);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
