package app.core;

import com.google.gson.GsonBuilder;

/**
 * Builder of the JSON serialiser Ll.
 */
public class Lv {
    private final GsonBuilder builder = new GsonBuilder();

    public Ll ˊ() {
        return new Ll(builder.create());
    }
}
