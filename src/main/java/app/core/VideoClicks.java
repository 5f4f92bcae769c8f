package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The click part of a video ad: the page a click opens and the addresses told of the click.
 * Serializable, as the video ad that holds it is.
 */
public class VideoClicks implements Serializable {

    private final String clickThrough;
    private final ArrayList<String> clickTracking;

    public VideoClicks(String clickThrough, List<String> clickTracking) {
        this.clickThrough = clickThrough;
        this.clickTracking = new ArrayList<String>(clickTracking);
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
