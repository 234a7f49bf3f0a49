/*
 * Basic-mode list of coding options: a tap hands the tapped CodingOptionSelection to the host's
 * ItemSelectListener. The CodingOptionsAdapter comes from the host's AdapterProvider.
 * onActivityCreated sets it on the list, and refresh sets it only if no adapter is set yet, then
 * asks it to redraw. onAttach must run before onActivityCreated or refresh, because both use the
 * provider that onAttach stores.
 */
package de.belrafen.bimmercode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.CodingOptionSelection;
import de.belrafen.bimmercode.adapters.CodingOptionsAdapter;
import de.belrafen.bimmercode.utils.DebouncedListFragment;

/**
 * The host context must implement ItemSelectListener and AdapterProvider; both are picked up in
 * onAttach.
 */
public class SimpleCodingFragment extends DebouncedListFragment implements Refreshable {

    private ItemSelectListener listener;
    private AdapterProvider adapterProvider;

    @Override
    public void onDebouncedItemClick(ListView l, View v, int position, long id) {
        // Items of the provided adapter must be CodingOptionSelection instances, or this cast
        // throws ClassCastException.
        CodingOptionSelection option = (CodingOptionSelection) getListAdapter().getItem(position);
        // The listener is null if the host does not implement ItemSelectListener or after onDetach has
        // run, and then this throws NullPointerException.
        listener.onItemSelected(option);
    }

    @Override
    public void refresh() {
        // The null check covers refresh calls that arrive before onActivityCreated has set the
        // adapter.
        if (getListAdapter() == null) {
            setListAdapter(adapterProvider.getAdapter());
        }

        // The adapter is fetched from the host again rather than read from the list, so both must
        // be the same object for the list to redraw.
        adapterProvider.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an AdapterProvider host, adapterProvider is null here and this line throws
        // NullPointerException. An adapter set by an earlier refresh is replaced by whatever the
        // host returns now.
        setListAdapter(adapterProvider.getAdapter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast is guarded, so a host implementing neither interface leaves the field null.
        if (context instanceof ItemSelectListener) {
            listener = (ItemSelectListener) context;
        }
        if (context instanceof AdapterProvider) {
            adapterProvider = (AdapterProvider) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloned inflater uses a context built with R.style.AppTheme, so the layout gets that
        // theme whatever theme the caller's inflater has.
        LayoutInflater themeInflater = inflater.cloneInContext(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        // Passing false leaves attaching the returned view to the caller.
        return themeInflater.inflate(R.layout.fragment_basic_mode, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared here; adapterProvider keeps its reference.
        listener = null;
    }

    /**
     * Called once for each debounced tap, with the option at the tapped row.
     */
    public interface ItemSelectListener {
        void onItemSelected(CodingOptionSelection optionRow);
    }

    public interface AdapterProvider {
        CodingOptionsAdapter getAdapter();
    }
}
