/*
 * Prefixes the caller's value with ATPB; the value is appended as given, with no check of its
 * length or digits.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Options and baud rate of the user CAN protocol B: ATPBxxxx (C101: 11-bit ids, variable length, 500 kbit/s).
 */
public class CanHeaderCommand extends Command {
    public CanHeaderCommand(String value) {
        super("ATPB" + value);
    }
}
