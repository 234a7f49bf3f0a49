/*
 * Supplies the command lists for a K-line session. Init, keep-alive and CAN filter each spell out
 * one settings block ending in the raw "ATSP5" and "ATKW0". Wake returns the init list outright,
 * and the CAN filter list adds "VT SWGP GT1" to its own copy of that block. The address, secondary
 * address and header lists all come from one method that emits only a send header.
 */
package de.belrafen.bimmercode.adapter.settings;

import de.belrafen.bimmercode.core.command.Command;
import de.belrafen.bimmercode.core.command.EchoCommand;
import de.belrafen.bimmercode.core.command.EchoOffCommand;
import de.belrafen.bimmercode.core.command.CanFlowControlCommand;
import de.belrafen.bimmercode.core.command.SendHeaderCommand;
import de.belrafen.bimmercode.core.command.LinefeedCommand;
import de.belrafen.bimmercode.core.command.SpacesCommand;
import de.belrafen.bimmercode.core.command.ClearCommand;
import de.belrafen.bimmercode.core.command.ResetCommand;
import de.belrafen.bimmercode.core.command.HeadersCommand;
import de.belrafen.bimmercode.core.command.RawCommand;
import de.belrafen.bimmercode.core.command.TimeoutCommand;

import java.util.ArrayList;

public class KLineInitSequence extends InitSequence {

    /**
     * This is also the wake list, so any change here changes getWakeCommands too.
     */
    @Override
    public ArrayList<Command> getInitCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new EchoCommand(false));
        commands.add(new HeadersCommand(false));
        commands.add(new LinefeedCommand(true));
        commands.add(new SpacesCommand());
        commands.add(new EchoOffCommand());
        commands.add(new CanFlowControlCommand(false));
        commands.add(new TimeoutCommand(1020));
        commands.add(new RawCommand("ATSP5"));
        commands.add(new RawCommand("ATKW0"));

        return commands;
    }

    /**
     * Builds the send header as "80", then the target byte in lowercase unsigned hex, then "F1":
     * 0x12 gives "8012F1" and 0xDF gives "80dfF1".
     */
    @Override
    public ArrayList<Command> getAddressCommands(byte address) {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new SendHeaderCommand(String.format("80%02xF1", address)));

        return commands;
    }

    /**
     * The init block with a ClearCommand inserted right after the reset.
     */
    @Override
    public ArrayList<Command> getKeepAliveCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new ClearCommand());
        commands.add(new EchoCommand(false));
        commands.add(new HeadersCommand(false));
        commands.add(new LinefeedCommand(true));
        commands.add(new SpacesCommand());
        commands.add(new EchoOffCommand());
        commands.add(new CanFlowControlCommand(false));
        commands.add(new TimeoutCommand(1020));
        commands.add(new RawCommand("ATSP5"));
        commands.add(new RawCommand("ATKW0"));

        return commands;
    }

    /**
     * Delegates, so K-line has no separate secondary address setup; each call still gets a new
     * list.
     */
    @Override
    public ArrayList<Command> getSecondaryAddressCommands(byte address) {
        return getAddressCommands(address);
    }

    @Override
    public ArrayList<Command> getWakeCommands() {
        return getInitCommands();
    }

    /**
     * Repeats the init block entry for entry instead of calling getInitCommands, so edits to init
     * must be copied here.
     */
    @Override
    public ArrayList<Command> getCanFilterCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new EchoCommand(false));
        commands.add(new HeadersCommand(false));
        commands.add(new LinefeedCommand(true));
        commands.add(new SpacesCommand());
        commands.add(new EchoOffCommand());
        commands.add(new CanFlowControlCommand(false));
        commands.add(new TimeoutCommand(1020));
        commands.add(new RawCommand("ATSP5"));
        commands.add(new RawCommand("ATKW0"));
        commands.add(new RawCommand("VT SWGP GT1"));

        return commands;
    }

    /**
     * The same single send header as getAddressCommands.
     */
    @Override
    public ArrayList<Command> getHeaderCommands(byte address) {
        return getAddressCommands(address);
    }
}
