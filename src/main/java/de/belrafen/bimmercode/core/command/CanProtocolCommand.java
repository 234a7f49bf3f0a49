/*
 * Prefixes the given protocol code with ATSP; the code is appended exactly as passed.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Selects the protocol: ATSPx (B = the user CAN protocol).
 */
public class CanProtocolCommand extends Command {
    public CanProtocolCommand(String protocol) {
        super("ATSP" + protocol);
    }
}
