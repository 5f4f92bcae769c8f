/*
 * Scroller for API 14 that takes everything from BaseScroller and overrides only
 * computeScrollOffset, forwarding it to the scroller field.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ScrollerApi14 extends BaseScroller {

    public ScrollerApi14(Context context) {
        super(context);
    }
    
    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }
}
