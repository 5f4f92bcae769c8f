package com.galvidex.voice;

/**
 * State of a call as reported by the softphone. RINGING is an outgoing call ringing at the far
 * end, INC_RINGING an incoming call ringing here; TERMINATED is the only finished state.
 */
public enum CallState {
    UNKNOWN,
    RINGING,
    INC_RINGING,
    ESTABLISHED,
    TERMINATED;

    /**
     * @return true once the call has finished
     */
    public boolean isDone() {
        return this == TERMINATED;
    }
}
