/*
 * Prefixes the given header with ATFCSH; the header text is appended unchanged.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Header of the flow control frames the adapter sends: ATFCSHxxx.
 */
public class SendProtocolCommand extends Command {
    public SendProtocolCommand(String header) {
        super("ATFCSH" + header);
    }
}
