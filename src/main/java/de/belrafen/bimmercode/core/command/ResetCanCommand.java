/*
 * A fixed command with no arguments; every instance carries ATBI.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Bypasses the protocol initialisation: ATBI.
 */
public class ResetCanCommand extends Command {
    public ResetCanCommand() {
        super("ATBI");
    }
}
