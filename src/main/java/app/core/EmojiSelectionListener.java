package app.core;

/**
 * Callback for code that reacts when a user picks one Emoji entry.
 */
public interface EmojiSelectionListener {
    /**
     * Triggered when an emoji is selected
     *
     * @param emoji Selected emoji
     */
    void onEmojiSelected(Emoji emoji);
}
