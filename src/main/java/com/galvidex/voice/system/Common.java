package com.galvidex.voice.system;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers shared by the settings classes.
 */
final class Common {

    private Common() {
    }

    /**
     * @return the keys of the object, an empty array when it has none
     */
    static String[] getNames(JSONObject object) {
        String[] names = new String[object.length()];
        int i = 0;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            names[i++] = keys.next();
        }
        return names;
    }
}
