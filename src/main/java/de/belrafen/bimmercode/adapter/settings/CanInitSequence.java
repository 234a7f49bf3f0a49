/*
 * Builds the command lists for a CAN-bus adapter session, each as a new ArrayList in send order.
 * Init, wake and keep-alive share one block of settings that ends with the CAN header "C101",
 * protocol "B", a CAN reset and the "6F1" send header and protocol. The address, secondary address
 * and header lists write the target byte into their strings. Every call rebuilds its list, so a
 * caller can change a returned list without affecting later calls.
 */
package de.belrafen.bimmercode.adapter.settings;

import de.belrafen.bimmercode.core.command.CanFilterCommand;
import de.belrafen.bimmercode.core.command.AddressCommand;
import de.belrafen.bimmercode.core.command.HeaderCommand;
import de.belrafen.bimmercode.core.command.Command;
import de.belrafen.bimmercode.core.command.EchoCommand;
import de.belrafen.bimmercode.core.command.EchoOffCommand;
import de.belrafen.bimmercode.core.command.CanFlowControlCommand;
import de.belrafen.bimmercode.core.command.ChecksumCommand;
import de.belrafen.bimmercode.core.command.SendProtocolCommand;
import de.belrafen.bimmercode.core.command.DelayCommand;
import de.belrafen.bimmercode.core.command.SendHeaderCommand;
import de.belrafen.bimmercode.core.command.LinefeedCommand;
import de.belrafen.bimmercode.core.command.SpacesCommand;
import de.belrafen.bimmercode.core.command.ClearCommand;
import de.belrafen.bimmercode.core.command.DescribeProtocolCommand;
import de.belrafen.bimmercode.core.command.TimingCommand;
import de.belrafen.bimmercode.core.command.CanHeaderCommand;
import de.belrafen.bimmercode.core.command.CanProtocolCommand;
import de.belrafen.bimmercode.core.command.ResetCanCommand;
import de.belrafen.bimmercode.core.command.ResetCommand;
import de.belrafen.bimmercode.core.command.HeadersCommand;
import de.belrafen.bimmercode.core.command.RawCommand;
import de.belrafen.bimmercode.core.command.TimeoutCommand;

import java.util.ArrayList;

public class CanInitSequence extends InitSequence {

    /**
     * Same settings block as getWakeCommands, plus CanFilterCommand(false) after the timeout. A
     * change to the shared block has to be made in init, wake and keep-alive alike.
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
        commands.add(new CanFilterCommand(false));
        commands.add(new CanHeaderCommand("C101"));
        commands.add(new CanProtocolCommand("B"));
        commands.add(new ResetCanCommand());
        commands.add(new SendHeaderCommand("6F1"));
        commands.add(new SendProtocolCommand("6F1"));

        return commands;
    }

    /**
     * Formats the target byte as two lowercase hex digits. Java prints a negative byte as its
     * unsigned value, so 0xDF gives "df" with no sign. For address 0x12 the list is checksum
     * "1230FF32", DelayCommand(1), header "612" and address "12".
     */
    @Override
    public ArrayList<Command> getAddressCommands(byte address) {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ChecksumCommand(String.format("%02x30FF32", address)));
        commands.add(new DelayCommand(1));
        commands.add(new HeaderCommand(String.format("6%02x", address)));
        commands.add(new AddressCommand(String.format("%02x", address)));

        return commands;
    }

    /**
     * Starts with reset, describe-protocol, timing "2A"/"04", a second reset and a clear. It then
     * repeats the wake block and ends with the raw "STCSEGT1". Unlike init, it has no
     * CanFilterCommand.
     */
    @Override
    public ArrayList<Command> getKeepAliveCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new DescribeProtocolCommand());
        commands.add(new TimingCommand("2A", "04"));
        commands.add(new ResetCommand());
        commands.add(new ClearCommand());
        commands.add(new EchoCommand(false));
        commands.add(new HeadersCommand(false));
        commands.add(new LinefeedCommand(true));
        commands.add(new SpacesCommand());
        commands.add(new EchoOffCommand());
        commands.add(new CanFlowControlCommand(false));
        commands.add(new TimeoutCommand(1020));
        commands.add(new CanHeaderCommand("C101"));
        commands.add(new CanProtocolCommand("B"));
        commands.add(new ResetCanCommand());
        commands.add(new SendHeaderCommand("6F1"));
        commands.add(new SendProtocolCommand("6F1"));
        commands.add(new RawCommand("STCSEGT1"));

        return commands;
    }

    /**
     * Same shape as getAddressCommands, but the checksum string ends in "30FF08" and two raw
     * commands go between the header and the address command. For address 0x12 the second raw
     * string is "STCFCPA 6F112,612F1".
     */
    @Override
    public ArrayList<Command> getSecondaryAddressCommands(byte address) {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ChecksumCommand(String.format("%02x30FF08", address)));
        commands.add(new DelayCommand(1));
        commands.add(new HeaderCommand(String.format("6%02x", address)));
        commands.add(new RawCommand("STCFCPC"));
        commands.add(new RawCommand(String.format("STCFCPA 6F1%02x,6%02xF1", address, address)));
        commands.add(new AddressCommand(String.format("%02x", address)));

        return commands;
    }

    /**
     * The shared settings block alone, without init's CAN filter command or keep-alive's extra
     * steps.
     */
    @Override
    public ArrayList<Command> getWakeCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new EchoCommand(false));
        commands.add(new HeadersCommand(false));
        commands.add(new LinefeedCommand(true));
        commands.add(new SpacesCommand());
        commands.add(new EchoOffCommand());
        commands.add(new CanFlowControlCommand(false));
        commands.add(new TimeoutCommand(1020));
        commands.add(new CanHeaderCommand("C101"));
        commands.add(new CanProtocolCommand("B"));
        commands.add(new ResetCanCommand());
        commands.add(new SendHeaderCommand("6F1"));
        commands.add(new SendProtocolCommand("6F1"));

        return commands;
    }

    /**
     * Only fixed raw strings, so the result never depends on an address; the reset comes first.
     */
    @Override
    public ArrayList<Command> getCanFilterCommands() {
        ArrayList<Command> commands = new ArrayList<>();

        commands.add(new ResetCommand());
        commands.add(new RawCommand("VT SWGP E0,S0,H1,AL,AT0,CAF1,CSM1,GT1"));
        commands.add(new RawCommand("VT SET_CAN B,E1,01,HS_CAN"));
        commands.add(new RawCommand("VT CAN_WM 0,XX,6F1,023E80,92,A"));
        commands.add(new RawCommand("AT SPB"));
        commands.add(new RawCommand("AT BI"));
        commands.add(new RawCommand("VT SET_CAN_FC 30FF08,3"));

        return commands;
    }

    /**
     * Returns one raw command. The byte is compared with (byte) 0xDF because the int literal 0xDF
     * is 223 while the byte holds -33. Address 0x12 gives "VT SET_HD 6F1-12,612-F1,FF"; 0xDF gives
     * "VT SET_HD 6F1-df,640-F1,FF".
     */
    @Override
    public ArrayList<Command> getHeaderCommands(byte address) {
        ArrayList<Command> commands = new ArrayList<>();

        // the broadcast address (0xDF) uses 0x40 in the response part of the header
        if (address == (byte) 0xDF)
            commands.add(new RawCommand(String.format("VT SET_HD 6F1-%02x,6%02x-F1,FF", address, 0x40)));
        else
            commands.add(new RawCommand(String.format("VT SET_HD 6F1-%02x,6%02x-F1,FF", address, address)));

        return commands;
    }
}
