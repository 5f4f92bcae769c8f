/*
 * A click listener that forwards a click to onThrottledClick only if more than one second has
 * passed since the last click it accepted. Clicks it drops don't move the window.
 */
package app.core;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;
    private long intervalMillis;

    public DebouncedClickListener() {
        intervalMillis = 1 * 1000;
    }

    @Override
    public final void onClick(View view) {
        // The comparison is strict and lastClickTime starts at 0, so the first click passes. For
        // example, after a click accepted at 5000 ms, clicks at 5800 and 6000 are dropped and one
        // at 6001 passes.
        if (System.currentTimeMillis() - lastClickTime > intervalMillis) {
            lastClickTime = System.currentTimeMillis();
            onThrottledClick(view);
        }
    }

    public abstract void onThrottledClick(View v);
}
