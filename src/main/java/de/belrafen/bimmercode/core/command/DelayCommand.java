/*
 * Appends the mode number in decimal to ATFCSM, so mode 1 gives ATFCSM1.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Flow control mode: ATFCSMn (1 = the header and data that SendProtocolCommand and ChecksumCommand set).
 */
public class DelayCommand extends Command {
    public DelayCommand(int mode) {
        super("ATFCSM" + mode);
    }
}
