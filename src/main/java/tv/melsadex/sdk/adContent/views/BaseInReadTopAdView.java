package tv.melsadex.sdk.adContent.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import app.core.AdLifecycleListener;
import tv.melsadex.sdk.publisher.AdRequest;

/**
 * The publisher's view for an in-read top ad. load() makes the ad for the placement and loads it;
 * the view opens when the ad is ready and closes when it ends.
 */
public abstract class BaseInReadTopAdView extends AnimatedAdContentView {

    /**
     * Maximum height of the opened view in pixels; 0 for none.
     */
    protected int position;
    /**
     * The publisher's listener, handed to the ad made by the next load().
     */
    protected AdLifecycleListener listener;
    private AdRequest adRequest;

    public BaseInReadTopAdView(Context context) {
        super(context);
    }

    public BaseInReadTopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseInReadTopAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract AdRequest createAd(Activity activity, String pid, BaseInReadTopAdView adView);

    public void setListener(AdLifecycleListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Makes the ad of the placement for this view and loads it. The view's context must be an
     * Activity.
     */
    public void load(String pid) {
        if (!hasViewHierarchy()) {
            setViewHierarchy();
        }
        if (adRequest == null) {
            adRequest = createAd((Activity) getContext(), pid, this);
        }
        adRequest.load();
    }

    public void resume() {
        if (adRequest != null) {
            adRequest.resumeAd();
        }
    }

    public void pause() {
        if (adRequest != null) {
            adRequest.pauseAd();
        }
    }

    /**
     * Releases the ad; a later load() makes a new one.
     */
    public void clean() {
        if (adRequest != null) {
            adRequest.clean();
            adRequest = null;
        }
    }
}
