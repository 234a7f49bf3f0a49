/*
 * Holds one adapter type choice: a display name, the value saved for the adapter type setting, and
 * a selection flag, the only field that can change.
 */
package de.belrafen.bimmercode.adapters;

/**
 * One row of the adapter type list: its label, the value stored under the adapter type setting,
 * and whether it is the chosen one.
 */
public class AdapterOption {
    private final String name;
    private final String value;
    private boolean selected;

    public AdapterOption(String name, String value, Boolean selected) {
        this.name = name;
        this.value = value;
        // The Boolean argument is unboxed here, so passing null throws.
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
