package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for usb-serial-for-android's UsbSerialDriver (only the members the app calls): a USB
 * device and its serial port.
 */
public class UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    UsbSerialDriver(UsbDevice device, UsbSerialPort port) {
        this.device = device;
        this.port = port;
    }

    public UsbDevice getDevice() {
        return device;
    }

    /**
     * Always one port, unlike library drivers for multi-port chips, which list several.
     */
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
