package com.galvidex.voice.system;

/**
 * Holds the device settings in force, for code that has no softphone at hand.
 */
public final class DeviceSettingsProvider {

    private static volatile DeviceSettings sSettings;

    private DeviceSettingsProvider() {
    }

    public static void set(DeviceSettings settings) {
        sSettings = settings;
    }

    public static DeviceSettings get() {
        return sSettings;
    }
}
