/*
 * Pairs a localized color name with a packed color int and builds a fixed palette of 34 entries
 * from string resources. findColorByValue builds that palette again on every call and searches it
 * for an exact value match, so each lookup also reads all 34 name strings from the Context.
 * Nothing caches the list, and the options it returns are new objects each time, so callers should
 * compare options by value rather than by identity.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.graphics.Color;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;

public class ColorOption {
    /**
     * Localized display name, read from a string resource when the palette is built.
     */
    private String name;

    /**
     * Packed ARGB int produced by Color.parseColor; it is the key that findColorByValue matches
     * on.
     */
    private int value;


    /**
     * Constructor
     *
     * @param name
     * @param value
     */
    public ColorOption(String name, int value) {
        // Both fields are only set here, and the class has no setters.
        this.name = name;
        this.value = value;
    }


    /**
     * Returns color options
     *
     * @param context
     * @return
     */
    public static ArrayList<ColorOption> getAllColors(Context context) {
        // The order of the additions is the order callers get, running through the hues and ending
        // with lighter red shades. Color.parseColor turns a six-digit "#rrggbb" string into an
        // opaque color, so "#fe0000" becomes 0xFFFE0000. Each call returns a new list that the
        // caller may change freely.
        ArrayList<ColorOption> result = new ArrayList<>();
        result.add(new ColorOption(context.getString(R.string.color_red), Color.parseColor("#fe0000")));
        result.add(new ColorOption(context.getString(R.string.color_orange_red), Color.parseColor("#fe3300")));
        result.add(new ColorOption(context.getString(R.string.color_deep_orange), Color.parseColor("#fe6600")));
        result.add(new ColorOption(context.getString(R.string.color_orange), Color.parseColor("#fe9900")));
        result.add(new ColorOption(context.getString(R.string.color_yellow_orange), Color.parseColor("#fecc00")));
        result.add(new ColorOption(context.getString(R.string.color_yellow), Color.parseColor("#fefe00")));
        result.add(new ColorOption(context.getString(R.string.color_yellow_green), Color.parseColor("#ccfe00")));
        result.add(new ColorOption(context.getString(R.string.color_lime), Color.parseColor("#98fe00")));
        result.add(new ColorOption(context.getString(R.string.color_lime_green), Color.parseColor("#66fe00")));
        result.add(new ColorOption(context.getString(R.string.color_green), Color.parseColor("#32fe00")));
        result.add(new ColorOption(context.getString(R.string.color_bright_green), Color.parseColor("#00fe00")));
        result.add(new ColorOption(context.getString(R.string.color_mint_green), Color.parseColor("#00fe33")));
        result.add(new ColorOption(context.getString(R.string.color_aquamarine), Color.parseColor("#00fe66")));
        result.add(new ColorOption(context.getString(R.string.color_turquoise), Color.parseColor("#00fe99")));
        result.add(new ColorOption(context.getString(R.string.color_light_cyan), Color.parseColor("#00fecc")));
        result.add(new ColorOption(context.getString(R.string.color_cyan), Color.parseColor("#00fefe")));
        result.add(new ColorOption(context.getString(R.string.color_sky_blue), Color.parseColor("#00ccfe")));
        result.add(new ColorOption(context.getString(R.string.color_azure), Color.parseColor("#0099fe")));
        result.add(new ColorOption(context.getString(R.string.color_bright_blue), Color.parseColor("#0066fe")));
        result.add(new ColorOption(context.getString(R.string.color_indigo), Color.parseColor("#0033fe")));
        result.add(new ColorOption(context.getString(R.string.color_blue), Color.parseColor("#0000fe")));
        result.add(new ColorOption(context.getString(R.string.color_deep_blue), Color.parseColor("#3200fe")));
        result.add(new ColorOption(context.getString(R.string.color_violet), Color.parseColor("#6600fe")));
        result.add(new ColorOption(context.getString(R.string.color_purple), Color.parseColor("#9800fe")));
        result.add(new ColorOption(context.getString(R.string.color_fuchsia), Color.parseColor("#cc00fe")));
        result.add(new ColorOption(context.getString(R.string.color_magenta), Color.parseColor("#fe00fe")));
        result.add(new ColorOption(context.getString(R.string.color_deep_pink), Color.parseColor("#fe00cc")));
        result.add(new ColorOption(context.getString(R.string.color_hot_pink), Color.parseColor("#fe0099")));
        result.add(new ColorOption(context.getString(R.string.color_pink_red), Color.parseColor("#fe0066")));
        result.add(new ColorOption(context.getString(R.string.color_pink), Color.parseColor("#fe0033")));
        result.add(new ColorOption(context.getString(R.string.color_coral_red), Color.parseColor("#fe3333")));
        result.add(new ColorOption(context.getString(R.string.color_salmon), Color.parseColor("#fe6666")));
        result.add(new ColorOption(context.getString(R.string.color_peach), Color.parseColor("#fe9999")));
        result.add(new ColorOption(context.getString(R.string.color_light_coral), Color.parseColor("#fecccc")));
        return result;
    }


    /**
     * Returns color with provided value
     *
     * @return
     */
    public static ColorOption findColorByValue(Context context, int value) {
        // Linear scan over a freshly built palette, so the cost is 34 comparisons plus the
        // resource reads.
        ArrayList<ColorOption> options = getAllColors(context);
        for (ColorOption option : options) {
            // Exact int comparison on all 32 bits, alpha included. A value of 0xFFFF0000 does not
            // match the first entry, whose red channel is 0xFE, so it falls through to null.
            if (option.getValue() == value) {
                return option;
            }
        }
        // Reached when no palette entry has this value, so callers must handle null.
        return null;
    }


    /**
     * Returns color value
     *
     * @return
     */
    public int getValue() {
        // Same value that findColorByValue matches on, so getValue of any palette entry finds that
        // entry again.
        return value;
    }


    /**
     * Returns color name
     *
     * @return
     */
    public String getName() {
        return name;
    }
}
