package app.core;

import android.content.Context;
import android.view.WindowManager;

import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * A container that starts the ad once it is displayed in its view.
 */
public abstract class BaseAdContainer extends AbstractAdContainer {

    protected WindowManager windowManager;
    /**
     * True once the ad was started in a visible view.
     */
    protected boolean adDisplayed;

    public BaseAdContainer(Context context, AdContainerSettings listener, MelsadexConfiguration configuration) {
        super(context, listener, configuration);
    }
}
