/*
 * Holds a rectangle as its four edges plus an index, computed once from an origin and a size.
 */
package app.core;

@Keep
public class Bounds {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final int index;

    public Bounds(float x, float y, float width, float height, int index) {
        left = x;
        top = y;
        // Example: x=10, y=20, width=30, height=40 gives right=40 and bottom=60.
        right = x + width;
        bottom = y + height;
        this.index = index;
    }

    float getTop() {
        return top;
    }

    float getBottom() {
        return bottom;
    }

    float getRight() {
        return right;
    }

    float getLeft() {
        return left;
    }

    int getIndex() {
        return index;
    }

}
