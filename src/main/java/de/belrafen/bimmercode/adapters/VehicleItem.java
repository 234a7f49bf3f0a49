/*
 * Holds one entry of a model list for display and selection. The selected flag is its only mutable
 * state, and the list adapter reads it to check a row's radio button.
 */
package de.belrafen.bimmercode.adapters;

/**
 * One model of the model list: its name, its description and the series id that is saved when it
 * is chosen. The category is the make, the name's first word.
 */
public class VehicleItem {
    private final String name;
    private final String description;
    private final int seriesId;
    private boolean selected;

    public VehicleItem(String name, String description, int seriesId) {
        this.name = name;
        this.description = description;
        this.seriesId = seriesId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getCategory() {
        // Splits at most once, at the first space. "BMW 3 Series" gives "BMW", and a name with no
        // space gives the whole name.
        return name.split(" ", 2)[0];
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
