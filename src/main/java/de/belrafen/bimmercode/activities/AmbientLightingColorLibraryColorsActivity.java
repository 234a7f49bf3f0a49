package de.belrafen.bimmercode.activities;

import de.belrafen.bimmercode.models.CarColor;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.ColorOption;
import de.belrafen.bimmercode.models.ColorSetting;
import de.belrafen.bimmercode.models.IntPair;

import java.util.ArrayList;

/**
 * The colour library of a TERTIARY ECU: its visible colours, each replaced from ColorOption's
 * palette.
 */
public class AmbientLightingColorLibraryColorsActivity extends AmbientLightingActivity {
    private ArrayList<CarColor> library;
    private ArrayList<ColorOption> palette;

    /**
     * Colour n of the library is held by the functions COLOR_LIBRARY_n_VISIBLE (entry first = 1
     * when shown) and COLOR_LIBRARY_n_R/_G/_B; n counts up from 1 until the catalog lacks it.
     */
    @Override
    protected void loadRows() {
        palette = ColorOption.getAllColors(this);

        ArrayList<CarColor> colors = new ArrayList<>();
        for (int n = 1; ; n++) {
            CodingFunction visible = CodingSession.getInstance().getCatalog().findSetting(String.format("COLOR_LIBRARY_%d_VISIBLE", n));
            if (visible == null) {
                break;
            }

            ColorSetting rgb = new ColorSetting(String.format("COLOR_LIBRARY_%d", n));
            CarColor color = new CarColor((byte) 0, n, (byte) rgb.getRed(), (byte) rgb.getGreen(), (byte) rgb.getBlue());
            color.addEntry(new IntPair(CodingSession.getInstance().getPrimaryStore().extractRawValues(visible, visible.getStorageInfo()).get(0), n));
            colors.add(color);
        }

        library = CarColor.filterVisible(colors);
        for (CarColor color : library) {
            addRow(color.getColorName(this), color.getDisplayColor());
        }
    }

    @Override
    protected String[] getPaletteNames() {
        return getNames(palette);
    }

    @Override
    protected void writeColor(int row, int paletteIndex) {
        new ColorSetting(String.format("COLOR_LIBRARY_%d", library.get(row).getId())).writeColor(palette.get(paletteIndex));
    }
}
