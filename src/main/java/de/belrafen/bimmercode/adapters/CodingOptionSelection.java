/*
 * Wraps a CodingOption so CodingOptionsAdapter can keep option rows beside the ambient row in one
 * list and tell them apart by type.
 */
package de.belrafen.bimmercode.adapters;

import de.belrafen.bimmercode.models.CodingOption;

/**
 * An option row of the simple-mode list; selecting it opens the option's editor.
 */
public class CodingOptionSelection {
    private final CodingOption option;

    public CodingOptionSelection(CodingOption option) {
        this.option = option;
    }

    public CodingOption getOption() {
        return option;
    }
}
