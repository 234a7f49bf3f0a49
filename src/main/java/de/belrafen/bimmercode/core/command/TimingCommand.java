/*
 * Concatenates ATPP, the parameter, SV and the value, with no check of either part.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Sets a programmable parameter's value: ATPPxxSVyy.
 */
public class TimingCommand extends Command {
    public TimingCommand(String parameter, String value) {
        super("ATPP" + parameter + "SV" + value);
    }
}
