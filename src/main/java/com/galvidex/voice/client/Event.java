/*
 * Holds only string constants, each the shared prefix plus an upper-case name, so an intent
 * matches only if sender and receiver use the same constant. PTAPICallAsync and UpdateStatsTask
 * both limit their intents to the app's package and add a "call_id" extra; in PTAPICallAsync an
 * empty id stands for a call whose id is not known yet.
 */
package com.galvidex.voice.client;

/**
 * Intent actions between the app and the voice service: commands to the softphone and its calls,
 * and the events the softphone reports back. All stay inside the app's package.
 */
public final class Event {

    /**
     * Every action string starts with this, so changing it renames all of them at once and both
     * ends must be built from the same value.
     */
    private static final String PREFIX = "com.galvidex.voice.action.";

    /**
     * Private so the class is never instantiated; it only groups constants.
     */
    private Event() {
    }

    public static final String INTENT_ACTION_BATTERY_STATE_CHANGED = PREFIX + "BATTERY_STATE_CHANGED";
    public static final String INTENT_ACTION_CALL_ANSWER = PREFIX + "CALL_ANSWER";
    /**
     * PTAPICallAsync sends this for a plain end and also, with a "call_disposition" extra holding
     * a CallDisposition name, for an end with a disposition.
     */
    public static final String INTENT_ACTION_CALL_END = PREFIX + "CALL_END";
    public static final String INTENT_ACTION_CALL_ESTABLISHED = PREFIX + "CALL_ESTABLISHED";
    public static final String INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED = PREFIX + "CALL_HANDLE_CREDIT_ADDED";
    public static final String INTENT_ACTION_CALL_HOLD_STATE_CHANGED = PREFIX + "CALL_HOLD_STATE_CHANGED";
    /**
     * Carries a boolean "should_hold" extra. The two-argument putOnHold also adds "hold_reason",
     * holding a HoldReason name such as NATIVE_CALL.
     */
    public static final String INTENT_ACTION_CALL_PUT_ON_HOLD = PREFIX + "CALL_PUT_ON_HOLD";
    public static final String INTENT_ACTION_CALL_REJECT = PREFIX + "CALL_REJECT";
    public static final String INTENT_ACTION_CALL_SET_MUTE = PREFIX + "CALL_SET_MUTE";
    public static final String INTENT_ACTION_CALL_STATE_CHANGED = PREFIX + "CALL_STATE_CHANGED";
    /**
     * UpdateStatsTask broadcasts this once a second while a call is in progress, with the
     * statistics as JSON in "call_statistics" next to "call_id".
     */
    public static final String INTENT_ACTION_CALL_STATISTICS = PREFIX + "CALL_STATISTICS";
    /**
     * Per-call toggle that carries "call_id"; SOFTPHONE_TOGGLE_HOLD is its softphone-wide
     * counterpart by name.
     */
    public static final String INTENT_ACTION_CALL_TOGGLE_HOLD = PREFIX + "CALL_TOGGLE_HOLD";
    public static final String INTENT_ACTION_CONNECTION_QUALITY_CHANGED = PREFIX + "CONNECTION_QUALITY_CHANGED";
    public static final String INTENT_ACTION_EXCEPTION = PREFIX + "EXCEPTION";
    public static final String INTENT_ACTION_INCOMING_CALL = PREFIX + "INCOMING_CALL";
    public static final String INTENT_ACTION_LOG_EVENTS_FETCHED = PREFIX + "LOG_EVENTS_FETCHED";
    public static final String INTENT_ACTION_ON_MESSAGE_PING_EVENT = PREFIX + "ON_MESSAGE_PING_EVENT";
    public static final String INTENT_ACTION_ON_TYPING_EVENT = PREFIX + "ON_TYPING_EVENT";
    public static final String INTENT_ACTION_QUERY_LOG_EVENTS = PREFIX + "QUERY_LOG_EVENTS";
    public static final String INTENT_ACTION_REGISTRATION_STATE_CHANGED = PREFIX + "REGISTRATION_STATE_CHANGED";
    public static final String INTENT_ACTION_SOFTPHONE_CLEAR_LOG = PREFIX + "SOFTPHONE_CLEAR_LOG";
    public static final String INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE = PREFIX + "SOFTPHONE_CLEAR_SRV_CACHE";
    public static final String INTENT_ACTION_SOFTPHONE_DIAL_DTMF = PREFIX + "SOFTPHONE_DIAL_DTMF";
    public static final String INTENT_ACTION_SOFTPHONE_DUMP_LOG = PREFIX + "SOFTPHONE_DUMP_LOG";
    public static final String INTENT_ACTION_SOFTPHONE_END_CALLS = PREFIX + "SOFTPHONE_END_CALLS";
    public static final String INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND = PREFIX + "SOFTPHONE_HANDLE_BACKGROUND";
    public static final String INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND = PREFIX + "SOFTPHONE_HANDLE_FOREGROUND";
    public static final String INTENT_ACTION_SOFTPHONE_HOLD = PREFIX + "SOFTPHONE_HOLD";
    public static final String INTENT_ACTION_SOFTPHONE_PLACE_CALL = PREFIX + "SOFTPHONE_PLACE_CALL";
    public static final String INTENT_ACTION_SOFTPHONE_REGISTER = PREFIX + "SOFTPHONE_REGISTER";
    public static final String INTENT_ACTION_SOFTPHONE_REG_INFO = PREFIX + "SOFTPHONE_REG_INFO";
    public static final String INTENT_ACTION_SOFTPHONE_RESET = PREFIX + "SOFTPHONE_RESET";
    public static final String INTENT_ACTION_SOFTPHONE_SEND_DTMF = PREFIX + "SOFTPHONE_SEND_DTMF";
    public static final String INTENT_ACTION_SOFTPHONE_SET_MUTE = PREFIX + "SOFTPHONE_SET_MUTE";
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD = PREFIX + "SOFTPHONE_TOGGLE_HOLD";
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE = PREFIX + "SOFTPHONE_TOGGLE_MUTE";
    public static final String INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON = PREFIX + "SOFTPHONE_TOGGLE_SPEAKER_ON";
    public static final String INTENT_ACTION_SOFTPHONE_UNHOLD = PREFIX + "SOFTPHONE_UNHOLD";
    public static final String INTENT_ACTION_SOFTPHONE_UNMUTE = PREFIX + "SOFTPHONE_UNMUTE";
    public static final String INTENT_ACTION_SOFTPHONE_UNREGISTER = PREFIX + "SOFTPHONE_UNREGISTER";
    public static final String INTENT_ACTION_SOUND_CHANGED = PREFIX + "SOUND_CHANGED";
}
