/*
 * Unchecked; its message names the queried URL, and the original failure is kept as the cause.
 */
package com.galvidex.voice.exceptions;

/**
 * Querying the settings server failed.
 */
public class SettingsQueryFailedException extends RuntimeException {
    public SettingsQueryFailedException(String url, Throwable cause) {
        super("Settings query failed: " + url, cause);
    }
}
