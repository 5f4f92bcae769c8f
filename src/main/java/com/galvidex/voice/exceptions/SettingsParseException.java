package com.galvidex.voice.exceptions;

/**
 * Device settings could not be read or written as JSON.
 */
public class SettingsParseException extends RuntimeException {
    public SettingsParseException(String message) {
        super(message);
    }
}
