package app.core;

import android.content.Context;

/**
 * Told about each emoji a keyboard page hands out, before the selection listener.
 */
public interface EmojiInputListener {

    void insertEmoji(Context context, Emoji emoji);
}
