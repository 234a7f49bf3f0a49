package de.belrafen.bimmercode.activities;

import de.belrafen.bimmercode.models.ColorOption;
import de.belrafen.bimmercode.models.ColorProfile;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.RgbColor;

import java.util.ArrayList;

/**
 * The RGB colour ensembles of a BASIC or PRIMARY ECU (the type comes in the codingoption extra):
 * each profile's slots, set from ColorOption's palette.
 */
public class AmbientLightingRGBColorEnsemblesActitivity extends AmbientLightingActivity {
    private final ArrayList<ColorProfile> rowProfiles = new ArrayList<>();
    private final ArrayList<ColorProfile.ProfileSlot> rowSlots = new ArrayList<>();
    private ArrayList<ColorOption> palette;

    @Override
    protected void loadRows() {
        rowProfiles.clear();
        rowSlots.clear();
        palette = ColorOption.getAllColors(this);

        int type = getIntent().getIntExtra("de.belrafen.bimmercode.codingoption", Ecu.TYPE_DEFAULT);
        for (ColorProfile profile : ColorProfile.createProfiles(this, type)) {
            addSlot(profile, ColorProfile.ProfileSlot.PRIMARY, profile.getPrimaryLayer());
            addSlot(profile, ColorProfile.ProfileSlot.SECONDARY, profile.getSecondaryLayer());
            addSlot(profile, ColorProfile.ProfileSlot.TERTIARY, profile.getTertiaryLayer());
        }
    }

    /**
     * A slot that the profile's type lacks (null colour) gets no row.
     */
    private void addSlot(ColorProfile profile, ColorProfile.ProfileSlot slot, RgbColor color) {
        if (color == null) {
            return;
        }

        rowProfiles.add(profile);
        rowSlots.add(slot);
        addRow(getRowLabel(profile.getDisplayName(), slot.ordinal(), color.getColorName(this)), color.toDisplayColor());
    }

    @Override
    protected String[] getPaletteNames() {
        return getNames(palette);
    }

    @Override
    protected void writeColor(int row, int paletteIndex) {
        ColorProfile profile = rowProfiles.get(row);
        ColorOption color = palette.get(paletteIndex);

        switch (rowSlots.get(row)) {
            case PRIMARY:
                profile.setPrimaryColor(color);
                break;
            case SECONDARY:
                profile.setSecondaryColor(color);
                break;
            case TERTIARY:
                profile.setTertiaryColor(color);
                break;
        }
    }
}
