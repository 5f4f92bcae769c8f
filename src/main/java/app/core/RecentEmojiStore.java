/*
 * Keeps up to 40 recently picked emojis in memory, newest first, loaded from shared preferences
 * once, when the single instance is created. push only changes the in-memory list; saveRecents
 * writes the whole list back as one string joined by a tilde, and nothing reaches preferences
 * until it is called.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The most recently picked emojis, newest first, kept in shared preferences between sessions.
 */
public class RecentEmojiStore {

    private static final String PREFERENCES = "emoji_recents";
    private static final String KEY_RECENTS = "recent_emojis";
    private static final String SEPARATOR = "~";
    private static final int MAX_RECENTS = 40;

    private static RecentEmojiStore instance;

    private final SharedPreferences preferences;
    private final List<Emoji> emojis = new ArrayList<>();

    private RecentEmojiStore(Context context) {
        // The application context is taken, so the long-lived singleton keeps no reference to the
        // context it was first asked with.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_RECENTS, "");
        if (!TextUtils.isEmpty(stored)) {
            // Empty pieces, as from a leading or doubled separator, are skipped instead of
            // becoming emojis.
            for (String emoji : stored.split(SEPARATOR)) {
                if (!emoji.isEmpty()) {
                    emojis.add(Emoji.fromChars(emoji));
                }
            }
        }
    }

    public static synchronized RecentEmojiStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentEmojiStore(context);
        }
        return instance;
    }

    public int size() {
        return emojis.size();
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    /**
     * Moves the emoji to the front, dropping the oldest past the limit.
     */
    public void push(Emoji emoji) {
        // Dropping an entry equal to the new one first moves a repeat pick to the front instead of
        // listing it twice: pushing C onto [A, B, C] gives [C, A, B].
        emojis.remove(emoji);
        emojis.add(0, emoji);
        // Trims from the end, where the oldest sit, until 40 remain; a 41st distinct pick pushes
        // out the last entry.
        while (emojis.size() > MAX_RECENTS) {
            emojis.remove(emojis.size() - 1);
        }
    }

    public void saveRecents() {
        StringBuilder builder = new StringBuilder();
        for (Emoji emoji : emojis) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(emoji.getEmoji());
        }
        preferences.edit().putString(KEY_RECENTS, builder.toString()).apply();
    }
}
