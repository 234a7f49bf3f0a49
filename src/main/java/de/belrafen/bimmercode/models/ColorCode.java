/*
 * Wraps an ambient-light color code and maps it to an RGB display color and a localized name.
 * getAllColors gives the fourteen selectable codes. getRgbColor and getColorName recognize exactly
 * those codes. Any other code falls back to black and the unknown name, including 0, which
 * AmbientColorProfile treats as unset.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.graphics.Color;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;

public class ColorCode {
    private int code;

    public ColorCode(int code) {
        this.code = code;
    }

    /**
     * The list keeps the order written here. A new code must also be added to both getRgbColor and
     * getColorName, or it shows as black and unknown.
     */
    public static ArrayList<ColorCode> getAllColors() {
        ArrayList<ColorCode> colors = new ArrayList<>();

        // All codes fit in one byte, which matters because AmbientLayer writes only the low byte
        // of a code.
        colors.add(new ColorCode(0x02)); // White
        colors.add(new ColorCode(0x01)); // Red
        colors.add(new ColorCode(0x07)); // Bright red
        colors.add(new ColorCode(0x0D)); // Orange
        colors.add(new ColorCode(0x28)); // Yellow
        colors.add(new ColorCode(0x55)); // Green
        colors.add(new ColorCode(0x3D)); // Bright green
        colors.add(new ColorCode(0x5B)); // Turquoise
        colors.add(new ColorCode(0x80)); // Ice blue
        colors.add(new ColorCode(0x8C)); // Bright blue
        colors.add(new ColorCode(0x95)); // EfficientDynamics
        colors.add(new ColorCode(0xB6)); // Violet
        colors.add(new ColorCode(0xCF)); // Purple
        colors.add(new ColorCode(0xF7)); // Pink

        return colors;
    }

    public int getCode() {
        return code;
    }

    public int getRgbColor() {
        // Codes are compared in decimal and match the hex values in getAllColors. For example,
        // 0x8C is 140 and maps to #0066fe.
        if (code == 247) {
            return Color.parseColor("#FF00FF");
        } else if (code == 207) {
            return Color.parseColor("#9800fe");
        } else if (code == 182) {
            return Color.parseColor("#6600fe");
        } else if (code == 149) {
            return Color.parseColor("#0099fe");
        } else if (code == 140) {
            return Color.parseColor("#0066fe");
        } else if (code == 128) {
            return Color.parseColor("#002DFE");
        } else if (code == 91) {
            return Color.parseColor("#00fe99");
        } else if (code == 85) {
            return Color.parseColor("#32fe00");
        } else if (code == 61) {
            return Color.parseColor("#00fe00");
        } else if (code == 40) {
            return Color.parseColor("#fefe00");
        } else if (code == 13) {
            return Color.parseColor("#fe9900");
        } else if (code == 7) {
            return Color.parseColor("#FF4433");
        } else if (code == 1) {
            return Color.parseColor("#fe0000");
        } else if (code == 2) {
            return Color.parseColor("#FFFFFF");
        }
        // Any code not listed above is shown as black, including 0 and values above 255.
        return Color.parseColor("#000000");
    }

    public String getColorName(Context context) {
        // Uses the same code set as getRgbColor, so 0xF7 (247) is pink here and #FF00FF there.
        if (code == 247) {
            return context.getString(R.string.color_pink);
        } else if (code == 207) {
            return context.getString(R.string.color_purple);
        } else if (code == 182) {
            return context.getString(R.string.color_violet);
        } else if (code == 149) {
            return context.getString(R.string.color_efficient_dynamics_blue);
        } else if (code == 140) {
            return context.getString(R.string.color_bright_blue);
        } else if (code == 128) {
            return context.getString(R.string.color_ice_blue);
        } else if (code == 91) {
            return context.getString(R.string.color_turquoise);
        } else if (code == 85) {
            return context.getString(R.string.color_green);
        } else if (code == 61) {
            return context.getString(R.string.color_bright_green);
        } else if (code == 40) {
            return context.getString(R.string.color_yellow);
        } else if (code == 13) {
            return context.getString(R.string.color_orange);
        } else if (code == 7) {
            return context.getString(R.string.color_bright_red);
        } else if (code == 1) {
            return context.getString(R.string.color_red);
        } else if (code == 2) {
            return context.getString(R.string.color_white);
        }
        // Unlisted codes get the generic unknown-color string rather than a hex fallback.
        return context.getString(R.string.color_unknown);
    }
}
