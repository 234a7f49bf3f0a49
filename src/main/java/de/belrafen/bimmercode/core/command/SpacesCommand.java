/*
 * A fixed command with no arguments; every instance carries ATS0.
 */
package de.belrafen.bimmercode.core.command;

/**
 * No spaces between the reply's hex bytes: ATS0.
 */
public class SpacesCommand extends Command {
    public SpacesCommand() {
        super("ATS0");
    }
}
