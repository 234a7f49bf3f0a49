/*
 * Wraps arbitrary caller text as a Command, with no prefix and no check.
 */
package de.belrafen.bimmercode.core.command;

/**
 * A command sent as written.
 */
public class RawCommand extends Command {
    public RawCommand(String text) {
        super(text);
    }
}
