package app.core;

import com.google.gson.Gson;

/**
 * Reads the ad server's JSON answers.
 */
public class GsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
