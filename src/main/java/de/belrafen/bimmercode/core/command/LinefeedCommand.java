/*
 * Maps a flag to ATL1 when true and to ATL0 when false, nothing else.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Line feed after each reply line on or off: ATL1 / ATL0.
 */
public class LinefeedCommand extends Command {
    public LinefeedCommand(boolean enabled) {
        super(enabled ? "ATL1" : "ATL0");
    }
}
