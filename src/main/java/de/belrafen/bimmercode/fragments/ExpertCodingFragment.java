/*
 * Shows the ECU's data groups in a themed list and passes a tapped group to the host. The host
 * context, captured in onAttach, supplies the EcuAdapter. onActivityCreated sets that adapter on
 * the list, and refresh sets it again only when none is set, then calls notifyDataSetChanged. Taps
 * arrive through DebouncedListFragment's onDebouncedItemClick.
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
import de.belrafen.bimmercode.adapters.EcuAdapter;
import de.belrafen.bimmercode.utils.DebouncedListFragment;
import de.belrafen.bimmercode.models.DataGroup;

/**
 * Expert-mode list of the ECU's data groups; the host context is expected to implement
 * ExpertCodingListener and ExpertCodingCallback.
 */
public class ExpertCodingFragment extends DebouncedListFragment implements Refreshable {

    private ExpertCodingListener listener;
    /**
     * Unlike listener, this field is not cleared in onDetach, so it keeps its reference to the
     * host after the fragment detaches.
     */
    private ExpertCodingCallback adapterProvider;

    @Override
    public void onDebouncedItemClick(ListView l, View v, int position, long id) {
        // The cast assumes the adapter's items are DataGroup instances; any other item throws
        // ClassCastException.
        DataGroup definition = (DataGroup) getListAdapter().getItem(position);
        // Throws NullPointerException if the host does not implement ExpertCodingListener or
        // if onDetach has already cleared the listener.
        listener.onDefinitionSelected(definition);
    }

    @Override
    public void refresh() {
        if (getListAdapter() == null) {
            // This branch runs only when no adapter is set yet, for example when refresh comes
            // before onActivityCreated. It throws NullPointerException if the host is not an
            // ExpertCodingCallback.
            setListAdapter(adapterProvider.getEcuAdapter());
        }

        // getEcuAdapter is called again here, so if the host returns a different adapter from the
        // one on the list, the notification reaches only that other adapter.
        adapterProvider.getEcuAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs onAttach to have found an ExpertCodingCallback; otherwise adapterProvider is null
        // and this line throws NullPointerException.
        setListAdapter(adapterProvider.getEcuAdapter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded cast, so a host that is not a listener leaves the field null.
        if (context instanceof ExpertCodingListener) {
            listener = (ExpertCodingListener) context;
        }
        if (context instanceof ExpertCodingCallback) {
            adapterProvider = (ExpertCodingCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the cloned inflater so it gets R.style.AppTheme, as in the
        // basic-mode fragment.
        LayoutInflater themeInflater = inflater.cloneInContext(new ContextThemeWrapper(getContext(), R.style.AppTheme));
        return themeInflater.inflate(R.layout.fragment_expert_mode, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ExpertCodingListener {
        void onDefinitionSelected(DataGroup definition);
    }

    public interface ExpertCodingCallback {
        EcuAdapter getEcuAdapter();
    }
}
