/*
 * Prefixes the given header text with ATCRA; the text is appended without any check.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Receive filter for the control unit's reply id: ATCRAxxx (6 + address).
 */
public class HeaderCommand extends Command {
    public HeaderCommand(String header) {
        super("ATCRA" + header);
    }
}
