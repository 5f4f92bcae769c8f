/*
 * ViewPager that can freeze on an ad page and shift page indices around an inserted ad. While
 * locked, all touches are refused and any setCurrentItem goes to the ad page. While an ad position
 * is set, requested indices at or after it are pushed one further, so callers can address content
 * pages without counting the ad.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MelsadexLockableViewPager extends ViewPager {
    private boolean locked = false;
    /**
     * -1 means no ad page is present; it is also where a locked pager is sent if no ad was set.
     */
    private int adPosition = -1;

    public MelsadexLockableViewPager(Context context) {
        super(context);
    }

    public MelsadexLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLock(boolean l) {
        this.locked = l;
    }

    public void setAdOn(int adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdOff() {
        this.adPosition = -1;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(adjustItemIndex(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(adjustItemIndex(item), smoothScroll);
    }

    /**
     * While locked this returns false without calling super, so swipes never reach the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(event);
    }

    /**
     * Example with adPosition 2 and unlocked: item 1 stays 1, item 2 becomes 3 and item 5 becomes
     * 6; when locked, every request maps to 2.
     */
    private int adjustItemIndex(int item) {
        if (locked) {
            return adPosition;
        }
        if (adPosition != -1 && item >= adPosition) {
            return item + 1;
        }
        return item;
    }
}
