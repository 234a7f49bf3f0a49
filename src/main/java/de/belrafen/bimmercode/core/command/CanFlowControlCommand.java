/*
 * Maps one boolean onto the ATCAF1 or ATCAF0 text that Command stores for sending.
 */
package de.belrafen.bimmercode.core.command;

/**
 * CAN auto formatting: off (ATCAF0) when the frames carry their own ISO-TP byte, as OutgoingMessage builds them.
 */
public class CanFlowControlCommand extends Command {
    public CanFlowControlCommand(boolean enabled) {
        super(enabled ? "ATCAF1" : "ATCAF0");
    }
}
