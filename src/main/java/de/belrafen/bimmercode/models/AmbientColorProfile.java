/*
 * Models one ambient-lighting color ensemble as three layers, each bound to a coding setting named
 * AMBIENTE_FARBE_<ensembleId>_LAYER_<n> in the session catalog. loadProfiles builds ensembles 1
 * through 11 and keeps only those whose three layers all hold a nonzero color code. Each setter
 * writes one layer through the primary store and then re-reads all three layers, so the getters
 * match what the store now holds. Building a profile needs the CodingSession catalog and primary
 * store to be set, because each layer looks up and reads its setting when it is constructed.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;

import de.belrafen.bimmercode.R;

import java.util.ArrayList;

public class AmbientColorProfile {
    private String ensembleName;
    private ArrayList<AmbientLayer> layers;
    private String ensembleId;

    public enum Layer {
        PRIMARY, SECONDARY, TERTIARY
    }

    public AmbientColorProfile(String name, String ensembleId) {
        layers = new ArrayList<>();
        ensembleName = name;
        this.ensembleId = ensembleId;

        // Layer order matters: indexes 0, 1 and 2 back getLayer1Color, getLayer2Color and
        // getLayer3Color. For ensembleId ENSEMBLE_3 the first name is
        // AMBIENTE_FARBE_ENSEMBLE_3_LAYER_1.
        layers.add(new AmbientLayer(String.format("AMBIENTE_FARBE_%s_LAYER_1", ensembleId)));
        layers.add(new AmbientLayer(String.format("AMBIENTE_FARBE_%s_LAYER_2", this.ensembleId)));
        layers.add(new AmbientLayer(String.format("AMBIENTE_FARBE_%s_LAYER_3", this.ensembleId)));
    }

    private static void addIfComplete(ArrayList<AmbientColorProfile> profiles, AmbientColorProfile profile) {
        if (profile.isComplete()) {
            profiles.add(profile);
        }
    }

    public static ArrayList<AmbientColorProfile> loadProfiles(Context ctx) {
        ArrayList<AmbientColorProfile> profiles = new ArrayList<>();

        // A NullPointerException anywhere in this block ends the loading. One case is isComplete
        // reading a layer whose color never loaded. The profiles gathered before the exception are
        // still returned.
        try {
            // Display names are the localized color_profile string followed by the ensemble
            // number, so ENSEMBLE_3 is shown as "<color_profile> 3".
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 1", ctx.getString(R.string.color_profile)), "ENSEMBLE_1"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 2", ctx.getString(R.string.color_profile)), "ENSEMBLE_2"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 3", ctx.getString(R.string.color_profile)), "ENSEMBLE_3"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 4", ctx.getString(R.string.color_profile)), "ENSEMBLE_4"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 5", ctx.getString(R.string.color_profile)), "ENSEMBLE_5"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 6", ctx.getString(R.string.color_profile)), "ENSEMBLE_6"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 7", ctx.getString(R.string.color_profile)), "ENSEMBLE_7"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 8", ctx.getString(R.string.color_profile)), "ENSEMBLE_8"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 9", ctx.getString(R.string.color_profile)), "ENSEMBLE_9"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 10", ctx.getString(R.string.color_profile)), "ENSEMBLE_10"));
            addIfComplete(profiles, new AmbientColorProfile(String.format("%s 11", ctx.getString(R.string.color_profile)), "ENSEMBLE_11"));
        } catch (NullPointerException ex) {

        }

        return profiles;
    }

    public String getEnsembleName() {
        return ensembleName;
    }

    public ColorCode getLayer1Color() {
        return layers.get(0).getColor();
    }

    public ColorCode getLayer2Color() {
        return layers.get(1).getColor();
    }

    public ColorCode getLayer3Color() {
        return layers.get(2).getColor();
    }

    public boolean isComplete() {
        // A code of 0 counts as unset, so a single layer at 0 excludes the profile. A null layer
        // color makes this throw NullPointerException.
        return getLayer1Color().getCode() != 0 && getLayer2Color().getCode() != 0 && getLayer3Color().getCode() != 0;
    }

    /**
     * The write goes to the primary store. All three layers are then re-read, so the getters show
     * what was stored.
     */
    public void setLayer1Color(ColorCode code) {
        layers.get(0).setColor(code);
        refreshLayers();
    }

    /**
     * Same write-then-refresh sequence as setLayer1Color, applied to layer index 1.
     */
    public void setLayer2Color(ColorCode code) {
        layers.get(1).setColor(code);
        refreshLayers();
    }

    public void setLayer3Color(ColorCode code) {
        layers.get(2).setColor(code);
        refreshLayers();
    }

    /**
     * Each layer keeps its previous color if its setting does not yield exactly one raw value.
     */
    public void refreshLayers() {
        for (AmbientLayer layer : layers) {
            layer.loadColor();
        }
    }
}
