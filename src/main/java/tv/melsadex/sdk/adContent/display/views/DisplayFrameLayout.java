package tv.melsadex.sdk.adContent.display.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layout holding the image of a display ad inside the ad view.
 */
public class DisplayFrameLayout extends FrameLayout {

    public DisplayFrameLayout(Context context) {
        super(context);
    }
}
