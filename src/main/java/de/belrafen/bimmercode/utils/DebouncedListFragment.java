/*
 * List fragment that forwards a row click to super and then to onDebouncedItemClick, but only when
 * that row view had no click in the previous second.
 */
package de.belrafen.bimmercode.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedListFragment extends ListFragment {

    private Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public abstract void onDebouncedItemClick(ListView l, View v, int position, long id);

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Timestamps are keyed by the row View object, not by position, so the one-second window
        // follows the view.
        Long time = lastClickTimes.get(v);
        long curTime = SystemClock.uptimeMillis();
        lastClickTimes.put(v, curTime);
        if (time == null || (Math.abs(curTime - time) > 1000)) {
            // Ignore repeated clicks on the same view within one second
            super.onListItemClick(l, v, position, id);
            onDebouncedItemClick(l, v, position, id);
        }
    }

}
