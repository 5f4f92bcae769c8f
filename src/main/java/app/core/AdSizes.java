package app.core;

/** Sizes of a banner ad slot, in density-independent pixels. */
public final class AdSizes {
    public static final AdSizes BANNER_SIZE = new AdSizes(320, 50);
    public static final AdSizes RECTANGLE_SIZE = new AdSizes(300, 250);

    private final int width;
    private final int height;

    private AdSizes(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
