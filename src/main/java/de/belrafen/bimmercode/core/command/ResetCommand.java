/*
 * A fixed command with no arguments; every instance carries ATZ.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Resets the adapter: ATZ.
 */
public class ResetCommand extends Command {
    public ResetCommand() {
        super("ATZ");
    }
}
