/*
 * A fixed command with no arguments; every instance carries ATD.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Sets the adapter's settings to their defaults: ATD.
 */
public class ClearCommand extends Command {
    public ClearCommand() {
        super("ATD");
    }
}
