package app.core;

import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Helpers of the legacy settings store: random ids and writing preference edits.
 */
public final class DialogFactory {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new id of the given number of hex digits.
     */
    public static String generateId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return id.toString();
    }

    /**
     * Writes the edit to storage and returns whether it was written.
     */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    private DialogFactory() {
    }
}
