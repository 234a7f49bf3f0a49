/*
 * The address text is appended exactly as given, so "12" gives ATCEA12.
 */
package de.belrafen.bimmercode.core.command;

/**
 * CAN extended address of the sent frames, the control unit's address: ATCEAxx.
 */
public class AddressCommand extends Command {
    public AddressCommand(String address) {
        super("ATCEA" + address);
    }
}
