/*
 * Declares the seven command lists an adapter session uses: init, address, keep-alive, secondary
 * address, wake, CAN filter and header. The address-taking methods build commands for one target
 * byte.
 */
package de.belrafen.bimmercode.adapter.settings;

import de.belrafen.bimmercode.core.command.Command;

import java.util.ArrayList;

public abstract class InitSequence {
    public abstract ArrayList<Command> getInitCommands();

    public abstract ArrayList<Command> getAddressCommands(byte address);

    public abstract ArrayList<Command> getKeepAliveCommands();

    public abstract ArrayList<Command> getSecondaryAddressCommands(byte address);

    public abstract ArrayList<Command> getWakeCommands();

    public abstract ArrayList<Command> getCanFilterCommands();

    public abstract ArrayList<Command> getHeaderCommands(byte address);
}
