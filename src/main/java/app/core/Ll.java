package app.core;

import com.google.gson.Gson;

/**
 * JSON serialiser built by Lv: writes an object's fields as JSON.
 */
public class Ll {
    private final Gson gson;

    Ll(Gson gson) {
        this.gson = gson;
    }

    public String ˏ(Object object) {
        return gson.toJson(object);
    }
}
