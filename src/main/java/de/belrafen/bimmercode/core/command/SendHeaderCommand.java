/*
 * Prefixes the given header with ATSH, so the header 6F1 gives ATSH6F1.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Header of the sent frames: ATSHxxx (CAN id 6F1; on K-Line format, target, source).
 */
public class SendHeaderCommand extends Command {
    public SendHeaderCommand(String header) {
        super("ATSH" + header);
    }
}
