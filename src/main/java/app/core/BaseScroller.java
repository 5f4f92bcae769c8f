/*
 * Adapts OverScroller to the AbstractScroller calls: each method passes its arguments straight
 * through and returns the OverScroller's answer, and a fling may run up to overX and overY past
 * its min and max bounds.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

/**
 * Scroller backed by {@link OverScroller}, which also supports overscroll.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BaseScroller extends AbstractScroller {

    /**
     * Holds all scroll state; computeScrollOffset must be called each frame before getCurrX and
     * getCurrY report the new position.
     */
    protected final OverScroller scroller;

    public BaseScroller(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
