package de.belrafen.bimmercode.activities;

import de.belrafen.bimmercode.models.AmbientColorProfile;
import de.belrafen.bimmercode.models.ColorCode;

import java.util.ArrayList;

/**
 * The colour-code ensembles of a SECONDARY ECU: each profile's three layers, set from ColorCode's
 * palette.
 */
public class AmbientLightingColorEnsemblesActitivity extends AmbientLightingActivity {
    private final ArrayList<AmbientColorProfile> rowProfiles = new ArrayList<>();
    private final ArrayList<AmbientColorProfile.Layer> rowLayers = new ArrayList<>();
    private final ArrayList<ColorCode> palette = ColorCode.getAllColors();

    @Override
    protected void loadRows() {
        rowProfiles.clear();
        rowLayers.clear();

        for (AmbientColorProfile profile : AmbientColorProfile.loadProfiles(this)) {
            addLayer(profile, AmbientColorProfile.Layer.PRIMARY, profile.getLayer1Color());
            addLayer(profile, AmbientColorProfile.Layer.SECONDARY, profile.getLayer2Color());
            addLayer(profile, AmbientColorProfile.Layer.TERTIARY, profile.getLayer3Color());
        }
    }

    private void addLayer(AmbientColorProfile profile, AmbientColorProfile.Layer layer, ColorCode color) {
        rowProfiles.add(profile);
        rowLayers.add(layer);
        addRow(getRowLabel(profile.getEnsembleName(), layer.ordinal(), color.getColorName(this)), color.getRgbColor());
    }

    @Override
    protected String[] getPaletteNames() {
        String[] names = new String[palette.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = palette.get(i).getColorName(this);
        }
        return names;
    }

    @Override
    protected void writeColor(int row, int paletteIndex) {
        AmbientColorProfile profile = rowProfiles.get(row);
        ColorCode color = palette.get(paletteIndex);

        switch (rowLayers.get(row)) {
            case PRIMARY:
                profile.setLayer1Color(color);
                break;
            case SECONDARY:
                profile.setLayer2Color(color);
                break;
            case TERTIARY:
                profile.setLayer3Color(color);
                break;
        }
    }
}
