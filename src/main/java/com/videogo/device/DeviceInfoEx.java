/*
 * Immutable holder of a device serial; PreconnectManager keys its devices by it.
 */
package com.videogo.device;

/**
 * A device, known by its serial.
 */
public class DeviceInfoEx {
    private final String serial;

    public DeviceInfoEx(String serial) {
        this.serial = serial;
    }

    /** The device's serial. */
    public String getDeviceSerial() {
        return serial;
    }
}
