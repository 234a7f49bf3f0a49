/*
 * Divides the milliseconds by 4, dropping the remainder, and writes the result as two hex digits:
 * 100 ms gives 25, so ATST19.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Reply timeout in milliseconds, in steps of 4 ms: 1020 ms gives ATSTFF.
 */
public class TimeoutCommand extends Command {
    public TimeoutCommand(int milliseconds) {
        super(String.format("ATST%02X", milliseconds / 4));
    }
}
