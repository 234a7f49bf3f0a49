package de.belrafen.bimmercode.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.models.BitRange;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.Requirement;
import de.belrafen.bimmercode.models.ValueMask;
import de.belrafen.bimmercode.models.Variant;

import java.util.ArrayList;

/**
 * The variants of the session's current option, the one matching the primary store checked.
 * Picking one writes its values into the primary store and closes the screen.
 */
public class CodingOptionActivity extends AppCompatActivity {
    private CodingOption option;
    private EcuCollection catalog;
    private CodingBlocks store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coding_option);

        option = CodingSession.getInstance().getCurrentOption();
        catalog = CodingSession.getInstance().getCatalog();
        store = CodingSession.getInstance().getPrimaryStore();
        getSupportActionBar().setTitle(option.getDecodedName());

        ArrayList<String> names = new ArrayList<>();
        for (Variant variant : option.getValues()) {
            names.add(variant.getDecodedName());
        }

        ListView listView = findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));

        Variant current = option.findMatchingVariant(catalog, store);
        if (current != null) {
            listView.setItemChecked(option.getValues().indexOf(current), true);
        }

        listView.setOnItemClickListener((parent, view, position, id) -> {
            writeVariant(option.getValues().get(position));
            finish();
        });
    }

    /**
     * The inverse of CodingOption.matchesVariant: each required masked value is written into its
     * byte of the function's range; the bits outside the mask are kept.
     */
    private void writeVariant(Variant variant) {
        for (Requirement requirement : variant.getFunctions()) {
            CodingFunction function = catalog.findSetting(requirement.getName());
            if (function == null || requirement.getValues() == null) {
                continue;
            }

            BitRange range = catalog.getSettingDetail(function);
            CodingBlock block = store.findBlock(function.getGroup().getAddress());
            for (ValueMask value : requirement.getValues()) {
                byte mask = value.getMask() != 0 ? value.getMask() : range.getMask();
                int index = range.getStart() + value.getPosition();
                block.getData()[index] = (byte) ((block.getData()[index] & ~mask) | (value.getValue() & mask));
            }
        }
    }
}
