/*
 * The flag picks one of two fixed command strings, handed unchanged to Command.
 */
package de.belrafen.bimmercode.core.command;

/**
 * CAN silent monitoring: off (ATCSM0) lets the adapter acknowledge the frames it receives.
 */
public class CanFilterCommand extends Command {
    public CanFilterCommand(boolean enabled) {
        super(enabled ? "ATCSM1" : "ATCSM0");
    }
}
