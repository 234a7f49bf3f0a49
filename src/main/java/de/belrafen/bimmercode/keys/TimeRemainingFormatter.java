/*
 * Rounds a duration in seconds to whole seconds and splits it into minutes and seconds for a
 * string resource.
 */
package de.belrafen.bimmercode.keys;

import android.content.Context;

import de.belrafen.bimmercode.R;

/**
 * Formats the time left of a read or a write.
 */
public class TimeRemainingFormatter {
    private final Context context;

    public TimeRemainingFormatter(Context context) {
        this.context = context;
    }

    /**
     * @param seconds the time left in seconds
     */
    public String format(double seconds) {
        // Math.round comes first, then integer division and remainder: 125.6 s rounds to 126,
        // giving 2 minutes and 6 seconds.
        long total = Math.round(seconds);
        return context.getString(R.string.time_remaining_format, total / 60, total % 60);
    }
}
