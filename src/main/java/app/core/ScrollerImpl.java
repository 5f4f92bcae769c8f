/*
 * Adapts android.widget.Scroller to the AbstractScroller methods by forwarding each call to one
 * Scroller made from the context.
 */
package app.core;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller wrapper backed by {@link Scroller}.
 */
public class ScrollerImpl extends AbstractScroller {
    
    private final Scroller scroller;

    public ScrollerImpl(Context context) {
        scroller = new Scroller(context);
    }
    
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll range, so overX and overY are dropped and the fling
        // stops at the min and max limits.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);    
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
