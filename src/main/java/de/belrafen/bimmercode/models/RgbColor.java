/*
 * Holds a color as three integer channels and turns it into Android color ints, a display color
 * and a readable name. Raw channel values are compared as packed ints against fixed values.
 * toDisplayColor swaps some of them for more visible on-screen colors. getColorName tries the
 * known color options, then a fixed table, and falls back to a hex string.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.graphics.Color;

import de.belrafen.bimmercode.R;

import java.util.Locale;

public class RgbColor {
    private int red;
    private int green;
    private int blue;

    public RgbColor(int red, int green, int blue) {

        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Color.rgb packs with full alpha, so the result is comparable with Color.parseColor of a
     * six-digit hex; for example, (0x90, 0xE0, 0x90) equals parseColor("#90E090"). Channels are
     * not masked here, so values outside 0 to 255 spill into neighbouring bytes.
     */
    public int toColorInt() {
        return Color.rgb(getRed(), getGreen(), getBlue());
    }

    public int toDisplayColor() {

        if (this.toColorInt() == Color.parseColor("#90E090")) {
            // seems to be white
            return Color.parseColor("#FEFEFE");
        }

        if (this.toColorInt() == Color.parseColor("#9DDC48")) {
            // seems to be white
            return Color.parseColor("#FEFEFE");
        }

        if (this.toColorInt() == Color.parseColor("#FE2900")) {
            // seems to be orange, make it more visible
            return Color.parseColor("#FE9900");
        }

        if (this.toColorInt() == Color.parseColor("#00FEEB")) {
            // seems to be blue, make it more visible
            return Color.parseColor("#0033fe");
        }

        // The fallback masks each channel to 0 to 255 before packing; for example, a channel of -1
        // becomes 255.
        return Color.rgb(getRed() & 0xFF, getGreen() & 0xFF, getBlue() & 0xFF);
    }

    public String getColorName(Context context) {
        // Named color options take precedence over the fixed values below.
        ColorOption colorByValue = ColorOption.findColorByValue(context, toColorInt());
        if (colorByValue != null) {
            return colorByValue.getName();
        }

        if (this.toColorInt() == Color.parseColor("#90E090")) {
            // seems to be white
            return context.getString(R.string.color_white);
        }

        if (this.toColorInt() == Color.parseColor("#D76E14")) {
            // seems to be bronze
            return context.getString(R.string.color_bronze);
        }

        if (this.toColorInt() == Color.parseColor("#931A01")) {
            // seems to be orange
            return context.getString(R.string.color_orange);
        }

        if (this.toColorInt() == Color.parseColor("#0020FE")) {
            // seems to be blue
            return context.getString(R.string.color_blue);
        }

        if (this.toColorInt() == Color.parseColor("#10FE32")) {
            // seems to be green
            return context.getString(R.string.color_green);
        }

        if (this.toColorInt() == Color.parseColor("#783CFE")) {
            // seems to be lilac
            return context.getString(R.string.color_lilac);
        }

        if (this.toColorInt() == Color.parseColor("#9DDC48")) {
            // seems to be white
            return context.getString(R.string.color_white);
        }

        if (this.toColorInt() == Color.parseColor("#FE2900")) {
            // seems to be orange
            return context.getString(R.string.color_orange);
        }

        if (this.toColorInt() == Color.parseColor("#00FEEB")) {
            // seems to be blue
            return context.getString(R.string.color_blue);
        }

        return toHexString();
    }

    public int getGreen() {
        return green;
    }

    public String toHexString() {
        // Two uppercase hex digits per channel; for example, (255, 128, 0) gives #FF8000.
        return String.format(Locale.getDefault(), "#%02X%02X%02X", getRed(), getGreen(), getBlue());
    }

    public int getRed() {
        return red;
    }
}
