package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Car;

/**
 * Stand-in for usb-serial-for-android's UsbSerialPort (only the members the app calls): a K+DCAN
 * cable in front of the car stand-in. Each BMW-FAST frame written is echoed, then answered with
 * the car's reply frame.
 */
public class UsbSerialPort {
    private final Car car;
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    UsbSerialPort(Car car) {
        this.car = car;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        // The cable is virtual: nothing to open
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // The virtual line takes any speed and format
    }

    /**
     * Unlike the library, which sends the bytes to the device, this queues a copy as the cable's
     * echo and then the car's reply, and ignores timeout.
     */
    public void write(byte[] src, int timeout) throws IOException {
        received.add(src.clone());
        byte[] reply = car.answerFrame(src);
        if (reply != null) {
            received.add(reply);
        }
    }

    /**
     * The bytes that arrived, waiting up to timeout ms for some; 0 when none did.
     */
    public int read(byte[] dest, int timeout) throws IOException {
        try {
            byte[] chunk = received.poll(timeout, TimeUnit.MILLISECONDS);
            if (chunk == null) {
                return 0;
            }
            System.arraycopy(chunk, 0, dest, 0, chunk.length);
            return chunk.length;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public void close() throws IOException {
        // The cable is virtual: nothing to close
    }
}
