/*
 * Maps a flag to ATE1 when true and to ATE0 when false.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Echo of the sent text on or off: ATE1 / ATE0.
 */
public class EchoCommand extends Command {
    public EchoCommand(boolean enabled) {
        super(enabled ? "ATE1" : "ATE0");
    }
}
