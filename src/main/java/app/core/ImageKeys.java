package app.core;

/**
 * Memory and disk cache keys of a picture loaded at a given size: the same url loaded at another
 * size is a different entry.
 */
public final class ImageKeys {

    private ImageKeys() {
    }

    public static String create(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }

    public static String createKey(String url, int maxWidth, int maxHeight) {
        return create(url, maxWidth, maxHeight);
    }

    public static String buildKey(String url, int maxWidth, int maxHeight) {
        return create(url, maxWidth, maxHeight);
    }

    public static String forProfile(String url, int maxWidth, int maxHeight) {
        return create(url, maxWidth, maxHeight);
    }
}
