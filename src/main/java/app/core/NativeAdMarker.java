/*
 * Marks one native ad at a list position for impression tracking. The position and visibility are
 * inherited from ImpressionItem.
 */
package app.core;

public class NativeAdMarker extends ImpressionTracker.ImpressionItem {

    private long markerId;

    public NativeAdMarker(long id, int position) {
        super(position);
        this.markerId = id;
    }

    public long getId() {
        return markerId;
    }

    @Override
    public boolean equals(Object obj) {

        // Equality depends only on markerId, so two markers for the same ad compare equal even at
        // different positions. The instanceof check also makes a null argument return false.
        if(!(obj instanceof NativeAdMarker)) {
            return false;
        }

        return markerId == ((NativeAdMarker) obj).getId();
    }

    @Override
    public String toString() {
        return "NativeAdMessageMarker [id = " + markerId
                + " position = " + position
                + " isVisible = " + visible + "]";
    }
}
