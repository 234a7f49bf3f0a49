/*
 * Models one ambient lighting profile as an ordered list of ColorSetting layers whose keys are
 * derived from the ensemble key. The layout depends on the ECU type: seven layers for TYPE_BASIC,
 * three for TYPE_PRIMARY and none for any other type. The primary, secondary and tertiary getters
 * and setters map these slots onto fixed layer indices, and each setter ends with refreshLayers so
 * every layer reloads its values. createProfiles builds nine such profiles, or eleven for
 * TYPE_BASIC.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;

public class ColorProfile {
    /**
     * Index order is fixed by the constructor, and the slot methods below depend on it. For
     * TYPE_BASIC, index 0 is the group key and indices 1 to 6 are layers 1 to 6. For TYPE_PRIMARY,
     * indices 0 to 2 are layers 1 to 3.
     */
    private ArrayList<ColorSetting> layers = new ArrayList<>();

    private int type;

    private String displayName;

    private String ensembleKey;


    /**
     * Constructor
     *
     * @param type
     * @param displayName
     * @param ensembleKey
     */
    public ColorProfile(int type, String displayName, String ensembleKey) {
        this.type = type;
        this.displayName = displayName;
        this.ensembleKey = ensembleKey;

        // For ensemble key "ENSEMBLE_3" the first key is "GROUP_0_FARBE_ENSEMBLE_3" and the next
        // is "AMBIENTE_FARBE_ENSEMBLE_3_LAYER_1".
        if (type == Ecu.TYPE_BASIC) {
            layers.add(new ColorSetting(String.format("GROUP_0_FARBE_%s", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_1", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_2", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_3", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_4", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_5", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%S_LAYER_6", this.ensembleKey)));

        } else if (type == Ecu.TYPE_PRIMARY) {
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_1", ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_2", this.ensembleKey)));
            layers.add(new ColorSetting(String.format("AMBIENTE_FARBE_%s_LAYER_3", this.ensembleKey)));
        }
    }


    /**
     * Returns color profiles for given type
     *
     * @param context
     * @param type
     * @return
     */
    public static ArrayList<ColorProfile> createProfiles(Context context, int type) {
        // Profiles are numbered from 1 in the display name, and the ensemble keys use the same
        // numbers.
        ArrayList<ColorProfile> result = new ArrayList<>();

        // Create a set of color profiles
        try {
            result.add(new ColorProfile(type, String.format("%s 1", context.getString(R.string.color_profile)), "ENSEMBLE_1"));
            result.add(new ColorProfile(type, String.format("%s 2", context.getString(R.string.color_profile)), "ENSEMBLE_2"));
            result.add(new ColorProfile(type, String.format("%s 3", context.getString(R.string.color_profile)), "ENSEMBLE_3"));
            result.add(new ColorProfile(type, String.format("%s 4", context.getString(R.string.color_profile)), "ENSEMBLE_4"));
            result.add(new ColorProfile(type, String.format("%s 5", context.getString(R.string.color_profile)), "ENSEMBLE_5"));
            result.add(new ColorProfile(type, String.format("%s 6", context.getString(R.string.color_profile)), "ENSEMBLE_6"));
            result.add(new ColorProfile(type, String.format("%s 7", context.getString(R.string.color_profile)), "ENSEMBLE_7"));
            result.add(new ColorProfile(type, String.format("%s 8", context.getString(R.string.color_profile)), "ENSEMBLE_8"));
            result.add(new ColorProfile(type, String.format("%s 9", context.getString(R.string.color_profile)), "ENSEMBLE_9"));

            // Only TYPE_BASIC gets the tenth and eleventh ensembles, making eleven profiles
            // against nine for other types.
            if (type == Ecu.TYPE_BASIC) {
                result.add(new ColorProfile(type, String.format("%s 10", context.getString(R.string.color_profile)), "ENSEMBLE_10"));
                result.add(new ColorProfile(type, String.format("%s 11", context.getString(R.string.color_profile)), "ENSEMBLE_11"));

            }
        } catch (NullPointerException ex) {
            // Do nothing
        }

        return result;
    }


    /**
     * Returns ECU type of the profile
     *
     * @return
     */
    public int getType() {
        return type;
    }


    /**
     * Returns profile name
     *
     * @return
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * Returns primary layer color of profile
     *
     * @return
     */
    public RgbColor getPrimaryLayer() {
        // For TYPE_BASIC the primary color is read from layer 2 only, although setPrimaryColor
        // writes layers 2 to 6. Any type other than the two handled here returns null.
        if (getType() == Ecu.TYPE_BASIC) {
            return layers.get(2).toColor();

        } else if (getType() == Ecu.TYPE_PRIMARY) {
            return layers.get(0).toColor();
        }
        return null;
    }


    /**
     * Returns secondary layer color of profile
     *
     * @return
     */
    public RgbColor getSecondaryLayer() {
        // Both types read layer 1 here, but for TYPE_BASIC that is LAYER_1 and for TYPE_PRIMARY it
        // is LAYER_2.
        if (getType() == Ecu.TYPE_BASIC) {
            return layers.get(1).toColor();

        } else if (getType() == Ecu.TYPE_PRIMARY) {
            return layers.get(1).toColor();
        }
        return null;
    }


    /**
     * Returns tertiary layer color of profile
     *
     * @return
     */
    public RgbColor getTertiaryLayer() {
        // Only TYPE_PRIMARY has a third slot, so TYPE_BASIC also returns null.
        if (getType() == Ecu.TYPE_PRIMARY) {
            return layers.get(2).toColor();
        }
        return null;
    }


    /**
     * Sets primary layer color of profile
     *
     * @param value
     */
    public void setPrimaryColor(ColorOption value) {
        // For TYPE_BASIC one chosen color fills five layers, LAYER_2 through LAYER_6.
        if (getType() == Ecu.TYPE_BASIC) {
            layers.get(2).writeColor(value);
            layers.get(3).writeColor(value);
            layers.get(4).writeColor(value);
            layers.get(5).writeColor(value);
            layers.get(6).writeColor(value);

        } else if (getType() == Ecu.TYPE_PRIMARY) {
            layers.get(0).writeColor(value);
        }
        // Runs for every type, even when no layer was written.
        refreshLayers();
    }


    /**
     * Sets secondary layer color of profile
     *
     * @param value
     */
    public void setSecondaryColor(ColorOption value) {
        // For TYPE_BASIC the secondary color goes to both the group key and LAYER_1.
        if (getType() == Ecu.TYPE_BASIC) {
            layers.get(0).writeColor(value);
            layers.get(1).writeColor(value);

        } else if (getType() == Ecu.TYPE_PRIMARY) {
            layers.get(1).writeColor(value);
        }
        refreshLayers();
    }


    /**
     * Sets tertiary layer color of profile
     *
     * @param value
     */
    public void setTertiaryColor(ColorOption value) {
        // For other types the tertiary color is ignored, but the layers are still refreshed.
        if (getType() == Ecu.TYPE_PRIMARY) {
            layers.get(2).writeColor(value);
        }
        refreshLayers();
    }


    /**
     * Refreshes layers
     */
    public void refreshLayers() {
        // Calls loadValues on every layer, including those the setter did not touch.
        for (ColorSetting layer : layers) {
            layer.loadValues();
        }
    }


    /**
     * Names the same three slots that the getter and setter triplets above handle.
     */
    public enum ProfileSlot {
        PRIMARY,
        SECONDARY,
        TERTIARY
    }
}
