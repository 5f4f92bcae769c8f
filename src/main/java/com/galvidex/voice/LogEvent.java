package com.galvidex.voice;

import app.core.Ll;
import app.core.Lv;

/**
 * Immutable event record: name, sub-event name and count, fixed at construction.
 */
public class LogEvent {
    private final String mEventName;
    private final String mSubEventName;
    private final int mCount;

    public LogEvent(String eventName, String subEventName, int count) {
        mEventName = eventName;
        mSubEventName = subEventName;
        mCount = count;
    }

    public final String getEventName() {
        return mEventName;
    }

    public final String getSubEventName() {
        return mSubEventName;
    }

    public final int getCount() {
        return mCount;
    }

    /**
     * Serialises this object's fields; a new serialiser instance is built on each call.
     */
    public String toJSON() {
        Ll gsonParser = new Lv().ˊ();
        return gsonParser.ˏ(this);
    }
}
