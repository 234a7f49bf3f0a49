/*
 * A fixed command with no arguments; every instance carries ATDP.
 */
package de.belrafen.bimmercode.core.command;

/**
 * Describes the current protocol: ATDP.
 */
public class DescribeProtocolCommand extends Command {
    public DescribeProtocolCommand() {
        super("ATDP");
    }
}
