/*
 * The swipe holder runs this through AppServices.contentValuesHelper, and it raises the holder's
 * swipe surface view by the padding_small dimension. setElevation is an API 21 method, which the
 * TargetApi annotation declares.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.galvidex.ppa.R;

/**
 * Sets the elevation of the holder's swipe surface view.
 */
class SwipeElevationRunnable implements Runnable {
    final SwipeViewHolder holder;
    final View view;

    SwipeElevationRunnable(final SwipeViewHolder holder, final View view) {
        this.holder = holder;
        this.view = view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        holder.swipeLayout.getSurfaceView()
                .setElevation(
                        view.getContext()
                                .getResources()
                                .getDimension(R.dimen.padding_small)
                );
    }
}
