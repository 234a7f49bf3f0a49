package de.belrafen.bimmercode.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapter.GroupAdapter;
import de.belrafen.bimmercode.utils.DebouncedListFragment;
import de.belrafen.bimmercode.models.Ecu;

/**
 * Expert-mode list of Ecu items; the host context is expected to implement
 * ExpertItemSelectListener and ExpertAdapterProvider.
 */
public class ExpertModeFragment extends DebouncedListFragment implements Refreshable {

    private ExpertItemSelectListener listener;
    private ExpertAdapterProvider adapterProvider;

    @Override
    public void onDebouncedItemClick(ListView l, View v, int position, long id) {
        // Items of the group adapter must be Ecu instances, or this cast throws
        // ClassCastException.
        Ecu ecu = (Ecu) getListAdapter().getItem(position);
        // Throws NullPointerException if the host does not implement ExpertItemSelectListener or
        // if onDetach has already cleared the listener.
        listener.onItemSelected(ecu);
    }

    @Override
    public void refresh() {
        if (getListAdapter() == null) {
            setListAdapter(adapterProvider.getGroupAdapter());
        }

        adapterProvider.getGroupAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(adapterProvider.getGroupAdapter());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded cast, so a host that is not a listener leaves the field null.
        if (context instanceof ExpertItemSelectListener) {
            listener = (ExpertItemSelectListener) context;
        }
        if (context instanceof BasicModeFragment.AdapterProvider) {
            adapterProvider = (ExpertAdapterProvider) context;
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

    public interface ExpertItemSelectListener {
        void onItemSelected(Ecu ecu);
    }

    public interface ExpertAdapterProvider {
        GroupAdapter getGroupAdapter();
    }
}
