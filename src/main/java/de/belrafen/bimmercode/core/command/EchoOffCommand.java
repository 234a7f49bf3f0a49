/*
 * A fixed command with no arguments; every instance carries ATAL.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Allows long messages (more than 7 data bytes a frame): ATAL.
 */
public class EchoOffCommand extends Command {
    public EchoOffCommand() {
        super("ATAL");
    }
}
