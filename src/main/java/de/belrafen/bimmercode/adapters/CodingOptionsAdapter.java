/*
 * Builds the simple-mode rows once in the constructor, an optional ambient row and then one row
 * per option, and renders them from two coding stores. The primary store gives each option's shown
 * value, and the backup store is compared against it to mark changed options. The stores can be
 * swapped through the update methods, which don't refresh the list, so callers must notify it
 * afterwards. Values are found through the catalog by function name.
 */
package de.belrafen.bimmercode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.Requirement;
import de.belrafen.bimmercode.models.Variant;

import java.util.ArrayList;

/**
 * The simple-mode list: an ambient lighting row first when the ECU has an ambient variant, then
 * one row per option with its current value read from the primary store. Options whose values
 * differ from the backup store are shown in bold. The ambient row handles its own click through
 * the listener; option rows are picked through the list.
 */
public class CodingOptionsAdapter extends BaseAdapter {

    public interface CodingOptionListener {
        void onOptionClicked(CodingOptionItem optionItem);
    }

    private final Context context;
    private final EcuCollection catalog;
    private final CodingOptionListener listener;
    /**
     * Mixed list of CodingOptionItem and CodingOptionSelection; getItemViewType tells them apart
     * by class.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    private CodingBlocks primaryStore;
    private CodingBlocks backupStore;

    public CodingOptionsAdapter(Context context, ArrayList<CodingOption> options, EcuCollection catalog,
                                CodingBlocks primaryStore, CodingBlocks backupStore, Ecu ecu,
                                CodingOptionListener listener) {
        this.context = context;
        this.catalog = catalog;
        this.primaryStore = primaryStore;
        this.backupStore = backupStore;
        this.listener = listener;

        // Only an ECU whose variant differs from TYPE_DEFAULT gets the ambient row, and it is
        // always at position 0.
        if (ecu.getVariant() != Ecu.TYPE_DEFAULT) {
            rows.add(new CodingOptionItem(ecu.getVariant()));
        }
        // A null options list leaves only the ambient row, or no rows at all.
        if (options != null) {
            for (CodingOption option : options) {
                rows.add(new CodingOptionSelection(option));
            }
        }
    }

    public void updatePrimaryStore(CodingBlocks primaryStore) {
        this.primaryStore = primaryStore;
    }

    public void updateBackupStore(CodingBlocks backupStore) {
        this.backupStore = backupStore;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ambient row is type 1 and option rows type 0, the two types getViewTypeCount
        // declares, so a recycled view is only reused for a row of the same kind.
        return rows.get(position) instanceof CodingOptionItem ? 1 : 0;
    }

    /**
     * The ambient row handles its own click; the list passes on only option rows.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = view.findViewById(android.R.id.text1);
        TextView value = view.findViewById(android.R.id.text2);
        Object row = rows.get(position);

        if (row instanceof CodingOptionItem) {
            title.setText(R.string.ambient_lighting);
            value.setText("");
            // The row sets its own click listener because isEnabled is false for it, so the list's
            // item click never fires for this row.
            view.setOnClickListener(v -> listener.onOptionClicked((CodingOptionItem) row));
            return view;
        }

        CodingOption option = ((CodingOptionSelection) row).getOption();
        title.setText(option.getDecodedName());
        // The typeface is set on every bind because a recycled row keeps the previous row's style.
        title.setTypeface(null, isChanged(option) ? Typeface.BOLD : Typeface.NORMAL);
        value.setText(getValueText(option));
        return view;
    }

    /**
     * A type 1 option shows the number its function holds; the others the name of the variant
     * that matches the primary store.
     */
    private String getValueText(CodingOption option) {
        if (option.getType() == 1) {
            CodingFunction function = catalog.findSetting(option.getValues().get(0).getFunctions().get(0).getName());
            return String.valueOf(primaryStore.extractRawValues(function, catalog.getSettingDetail(function)).get(0));
        }

        Variant variant = option.findMatchingVariant(catalog, primaryStore);
        return variant != null ? variant.getDecodedName() : "";
    }

    /**
     * Returns true at the first function of any variant whose raw values differ between the
     * primary and backup stores; functions the catalog doesn't find are skipped. With no backup
     * store nothing counts as changed. E.g. a variant needing two functions where only the second
     * differs still makes the option bold.
     */
    private boolean isChanged(CodingOption option) {
        if (backupStore == null || option.getValues() == null) {
            return false;
        }
        for (Variant variant : option.getValues()) {
            if (variant.getFunctions() == null) {
                continue;
            }
            for (Requirement requirement : variant.getFunctions()) {
                CodingFunction function = catalog.findSetting(requirement.getName());
                if (function != null && !primaryStore.extractRawValues(function, catalog.getSettingDetail(function))
                        .equals(backupStore.extractRawValues(function, catalog.getSettingDetail(function)))) {
                    return true;
                }
            }
        }
        return false;
    }
}
