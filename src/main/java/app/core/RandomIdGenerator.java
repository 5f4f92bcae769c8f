package app.core;

import java.util.UUID;

/**
 * Makes a random device id for ad testing: a random UUID in its text form.
 */
public final class RandomIdGenerator {

    private RandomIdGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
