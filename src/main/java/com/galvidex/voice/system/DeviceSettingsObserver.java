/*
 * Lets callers read one device setting by its name, typed as int, boolean, string or double; every
 * read may throw SettingsParseException instead of returning a value.
 */
package com.galvidex.voice.system;

import com.galvidex.voice.exceptions.SettingsParseException;

/**
 * Typed reads of device settings by name.
 */
public interface DeviceSettingsObserver {
    int getIntSetting(String name) throws SettingsParseException;

    boolean getBooleanSetting(String name) throws SettingsParseException;

    String getStringSetting(String name) throws SettingsParseException;

    double getDoubleSetting(String name) throws SettingsParseException;
}
