package com.galvidex.voice.exceptions;

/**
 * A setting named in the defaults is missing from the current settings.
 */
public class SettingsKeyNotFoundException extends RuntimeException {
    public SettingsKeyNotFoundException(String key, String currentSettings, String defaultSettings) {
        super("Setting \"" + key + "\" not found in " + currentSettings + " (defaults " + defaultSettings + ")");
    }
}
