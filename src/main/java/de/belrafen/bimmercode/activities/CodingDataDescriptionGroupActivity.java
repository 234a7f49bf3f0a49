package de.belrafen.bimmercode.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.ParamValueEncoder;
import de.belrafen.bimmercode.models.BitRange;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingParam;
import de.belrafen.bimmercode.models.CodingSession;

import java.util.ArrayList;

/**
 * The functions of the data group selected in the session, each with its current value in the
 * primary store: the name of the param it matches, else its raw bytes in hex. A tap offers the
 * function's params and a custom value; the choice is written into the primary store.
 */
public class CodingDataDescriptionGroupActivity extends AppCompatActivity {
    private static final int CUSTOM_VALUE_REQUEST = 1;

    private ArrayAdapter<CodingFunction> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coding_data_description_group);

        CodingSession session = CodingSession.getInstance();
        setTitle(session.getSelection().getName());

        adapter = new ArrayAdapter<CodingFunction>(this, android.R.layout.simple_list_item_2, android.R.id.text1, session.getMatchingItems()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                CodingFunction function = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(function.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getValueText(function));
                return view;
            }
        };

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showValueChooser(adapter.getItem(position));
            }
        });
    }

    private String getValueText(CodingFunction function) {
        CodingSession session = CodingSession.getInstance();
        BitRange range = session.getCatalog().getSettingDetail(function);
        for (CodingParam param : session.getCatalog().getOptionsOf(function)) {
            if (session.getPrimaryStore().matchesCurrentValue(function, range, param, param.getValues())) {
                return param.getParamName();
            }
        }
        return new ParamValueEncoder(new CodingParam(session.getPrimaryStore().extractValues(function, range))).getValueString();
    }

    /**
     * The function's params by name, and a custom value as the last entry, which opens
     * CustomParamValueActivity for the function (the session's current one).
     */
    private void showValueChooser(final CodingFunction function) {
        final ArrayList<CodingParam> params = CodingSession.getInstance().getCatalog().getOptionsOf(function);
        String[] names = new String[params.size() + 1];
        for (int i = 0; i < params.size(); i++) {
            names[i] = params.get(i).getParamName();
        }
        names[params.size()] = getString(R.string.custom_value);

        CodingSession.getInstance().setCurrent(function);

        new MaterialAlertDialogBuilder(this)
                .setTitle(function.getName())
                .setItems(names, (dialog, which) -> {
                    if (which < params.size()) {
                        writeValue(params.get(which));
                    } else {
                        startActivityForResult(new Intent(this, CustomParamValueActivity.class), CUSTOM_VALUE_REQUEST);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void writeValue(CodingParam param) {
        CodingSession session = CodingSession.getInstance();
        session.getPrimaryStore().writeBits(session.getCatalog(), session.getCurrent(), param);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CUSTOM_VALUE_REQUEST && resultCode == RESULT_OK) {
            CodingParam param = data.getParcelableExtra("de.belrafen.bimmercode.param");
            writeValue(param);
        }
    }
}
