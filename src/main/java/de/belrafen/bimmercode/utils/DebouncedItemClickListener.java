/*
 * Item click listener that forwards to onDebouncedItemClick only when the clicked row view had no
 * click within the last second; the weak map lets unreferenced views be collected.
 */
package de.belrafen.bimmercode.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    private Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View v, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        Long time = lastClickTimes.get(v);
        long curTime = SystemClock.uptimeMillis();
        // The time is stored before the check, so the gap is measured from the last click: clicks
        // at 0, 800 and 1900 ms pass, drop and pass.
        lastClickTimes.put(v, curTime);
        if (time == null || (Math.abs(curTime - time) > 1000)) {
            // Ignore repeated clicks on the same view within one second
            onDebouncedItemClick(parent, v, position, id);
        }
    }
}
