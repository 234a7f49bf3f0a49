/*
 * Click listener that forwards a click to onDebouncedClick only if the same view had no click in
 * the previous second, measured with uptimeMillis.
 */
package de.belrafen.bimmercode.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(final View v) {
        Long time = lastClickTimes.get(v);
        long curTime = SystemClock.uptimeMillis();
        // Every click, even a dropped one, resets the view's timestamp.
        lastClickTimes.put(v, curTime);
        if (time == null || (Math.abs(curTime - time) > 1000)) {
            // Ignore repeated clicks on the same view within one second
            v.callOnClick();
            onDebouncedClick(v);
        }
    }
}
