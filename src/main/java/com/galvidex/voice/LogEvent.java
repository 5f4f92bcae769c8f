/*
 * Holds an immutable event name, sub-event name and count, and turns them into JSON with Gson.
 */
package com.galvidex.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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

    public String toJSON() {
        // A new Gson instance is built on each call. By default it reads the fields by reflection,
        // so the JSON keys are the field names.
        Gson gsonParser = new GsonBuilder().create();
        return gsonParser.toJson(this);
    }
}
