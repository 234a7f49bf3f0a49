/*
 * Wraps the ECU's ambient variant number so CodingOptionsAdapter can tell the ambient row from
 * option rows by its type.
 */
package de.belrafen.bimmercode.adapters;

/**
 * The ambient lighting row of the simple-mode list. Its option is the ECU's ambient variant
 * (Ecu.TYPE_*), which decides the editor that opens.
 */
public class CodingOptionItem {
    private final int option;

    public CodingOptionItem(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }
}
