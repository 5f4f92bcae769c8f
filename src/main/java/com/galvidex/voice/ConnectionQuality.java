package com.galvidex.voice;

/**
 * Connection quality reported by the softphone, from no signal up to excellent.
 */
public enum ConnectionQuality {
    UNKNOWN,
    NO_SIGNAL,
    POOR,
    FAIR,
    GOOD,
    EXCELLENT
}
