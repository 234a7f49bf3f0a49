package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import standin.Car;

/**
 * Stand-in for usb-serial-for-android's UsbSerialProber (the library is not on Maven Central; only
 * the members the app calls). Every USB device the UsbManager lists gets a driver with one port,
 * a K+DCAN cable in front of the car stand-in that a test or run sets in car.
 */
public class UsbSerialProber {
    public static Car car;

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager manager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        // Unlike the library, which returns drivers only for devices it recognizes, no device is
        // filtered out here.
        for (UsbDevice device : manager.getDeviceList().values()) {
            drivers.add(new UsbSerialDriver(device, new UsbSerialPort(car)));
        }
        return drivers;
    }
}
