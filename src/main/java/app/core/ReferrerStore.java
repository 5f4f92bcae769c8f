/*
 * Writes the referrer to its own private preferences file under a single key, replacing any value
 * saved before; apply commits in memory and writes to disk asynchronously.
 */
package app.core;

import android.content.Context;

/**
 * Keeps the install referrer the app was installed with.
 */
public final class ReferrerStore {

    private static final String FILE_NAME = "referrer";
    private static final String KEY_REFERRER = "referrer";

    public static void saveReferrer(Context context, String referrer) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
    }

    private ReferrerStore() {
    }
}
