/*
 * Appends the caller's flow control data to ATFCSD without checking it, so spacing and digits are
 * the caller's job.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Data of the flow control frames the adapter sends: ATFCSD + extended address, 30 (clear to send), block size, separation time.
 */
public class ChecksumCommand extends Command {
    public ChecksumCommand(String data) {
        super("ATFCSD" + data);
    }
}
