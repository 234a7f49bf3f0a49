/*
 * The flag names the hidden state, so passing true yields ATH0 and passing false yields ATH1.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Reply headers: ATH1 shows each frame's CAN id and extended address, which ResponseFrame reads; hidden headers are ATH0.
 */
public class HeadersCommand extends Command {
    public HeadersCommand(boolean hidden) {
        super(hidden ? "ATH0" : "ATH1");
    }
}
