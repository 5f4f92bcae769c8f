/*
 * Publisher ad view built on AnimatedAdContentView that sizes itself from inherited optimal
 * heights and switches between collapsed and expanded states. Collapsing hides the view, lets the
 * screen sleep and shrinks it to a height of 1; expanding keeps the screen on and applies the
 * container's optimal height. A viewRestore flag is saved and restored with instance state, and it
 * decides whether the saved height is kept.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.SdkLog;
import app.core.TouchListener;

import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;

public class MelsadexView extends AnimatedAdContentView {
    protected Display display;
    private boolean viewRestore;

    public MelsadexView(Context context) {
        super(context);
    }

    public MelsadexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches the window manager's default display in the protected field for subclasses and
     * base-class use.
     */
    private void refreshDisplay() {
        display = ((WindowManager) getContext()
                                           .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public void onDisplayReady() {
        refreshDisplay();
    }

    @Override
    public FrameLayout getContainer() {
        return super.getContainer();
    }

    @Override
    public Float getRatio() {
        return super.getRatio();
    }

    @Override
    public void updateSize(View currentView) {
        // Logs under a fixed tag before the base class recalculates the size.
        SdkLog.debug("MelsadexVideoView", "updateSize");
        super.updateSize(currentView);
    }

    @Override
    public void setHeight(int height, int width) {
        super.setHeight(height, width);
    }

    public void setContainerOptimalHeight(int height) {
        containerOptimalHeight = height;
    }

    @Override
    public int getVideoContainerOptimalHeight() {
        return videoContainerOptimalHeight;
    }

    public void setVideoContainerOptimalHeight(int height) {
        videoContainerOptimalHeight = height;
    }

    /**
     * Left empty, so no touch listener is attached to the given view group.
     */
    @Override
    public void setTouchListener(ViewGroup viewGroup, TouchListener touchListener) {
    }

    public void setViewRestore(boolean viewRestore) {
        this.viewRestore = viewRestore;
    }

    @Override
    public void onHidden() {
    }

    /**
     * Height 1 is passed instead of 0, and the second argument is videoContainerOptimalHeight.
     */
    @Override
    public void setCollapsed() {
        setVisibility(View.INVISIBLE);
        setKeepScreenOn(false);
        super.setHeight(1, videoContainerOptimalHeight);
    }

    @Override
    public void setExpanded() {
        // Visibility is not changed here; only the screen-on flag and the height are set.
        setKeepScreenOn(true);
        super.setHeight(containerOptimalHeight, videoContainerOptimalHeight);
    }

    /**
     * A state that is not a Bundle leaves viewRestore unchanged; a Bundle lacking the key sets it
     * false.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            viewRestore = ((Bundle) state).getBoolean("restorableView");
        }
    }

    @Override
    protected Bundle saveInstanceState() {
        Bundle bundle = super.saveInstanceState();
        // Stored under the same key that onRestoreInstanceState reads.
        bundle.putBoolean("restorableView", viewRestore);
        // A non-restorable view drops its saved height
        if (!viewRestore) {
            bundle.remove("currentHeight");
        }
        return bundle;
    }
}
