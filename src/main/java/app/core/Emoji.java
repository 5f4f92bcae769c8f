package app.core;

import java.io.Serializable;

/**
 * One emoji of the keyboard: its text (one or more chars) and the keyboard page it was picked
 * from.
 */
public class Emoji implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The keyboard page an emoji was picked from, in pager order.
     */
    public enum EmojiType {
        RECENTS, PEOPLE, NATURE, OBJECTS, PLACES, SYMBOLS;

        /**
         * The type of the keyboard page at this pager index; an index out of range gives null.
         */
        public static EmojiType getEmojiType(int pageIndex) {
            EmojiType[] types = values();
            return pageIndex >= 0 && pageIndex < types.length ? types[pageIndex] : null;
        }
    }

    private String emoji;
    private EmojiType emojiType;

    private Emoji(String emoji) {
        this.emoji = emoji;
    }

    public static Emoji fromCodePoint(int codePoint) {
        return new Emoji(new String(Character.toChars(codePoint)));
    }

    public static Emoji fromChar(char ch) {
        return new Emoji(Character.toString(ch));
    }

    public static Emoji fromChars(String chars) {
        return new Emoji(chars);
    }

    public String getEmoji() {
        return emoji;
    }

    public EmojiType getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(EmojiType emojiType) {
        this.emojiType = emojiType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && emoji.equals(((Emoji) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
