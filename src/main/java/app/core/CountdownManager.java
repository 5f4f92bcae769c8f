/*
 * Runs one Android countdown, shows the remaining seconds on the registered text views and donut
 * progress views, and calls each registered callback when time runs out. The constructors start
 * the timer right away. Each tick stores remainingMs and refreshes every view, and the finish step
 * marks the manager finished and empties the callback list. Views and callbacks added later get
 * the current value at once, or an immediate onFinish if the countdown has already ended. cancel
 * stops the timer, restart builds a new one from the last remaining time, and reset stops it and
 * drops every view and callback.
 */
package app.core;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.melsadex.sdk.adContent.views.componentView.DonutProgress;

public class CountdownManager {
    /**
     * A CopyOnWriteArrayList lets the finish step remove callbacks while it walks the list's
     * snapshot.
     */
    private CopyOnWriteArrayList<CountdownCallback> listeners;
    private Set<TextView> textViews;
    private Set<DonutProgress> donutViews;

    private CountdownTimer timer;
    /**
     * Updated on every tick and set to zero at finish; restart resumes from it and newly added
     * views read it.
     */
    private int remainingMs = 0;
    /**
     * 100 ms for the constructor that takes no view, 10 ms when a text view or donut is given.
     */
    private int tickIntervalMs;

    /**
     * Set only by the timer's finish step; restart leaves it unchanged.
     */
    private boolean finished;
    /**
     * True after reset, false after construction or a successful restart; cancel() does not change
     * it.
     */
    private boolean cancelled;

    public CountdownManager(int durationSeconds) {
        this(durationSeconds, 100, null, null, null);
    }

    public CountdownManager(int durationSeconds, TextView textView, CountdownCallback listener) {
        this(durationSeconds, 10, textView, null, listener);
    }

    public CountdownManager(int durationSeconds, DonutProgress donut, CountdownCallback listener) {
        this(durationSeconds, 10, null, donut, listener);
    }

    private CountdownManager(int durationSeconds, int tickIntervalMs, TextView textView, DonutProgress donut, CountdownCallback listener) {
        this.tickIntervalMs = tickIntervalMs;
        // Seconds become milliseconds, so 5 gives a 5000 ms timer.
        this.remainingMs = durationSeconds * 1000;
        timer = new CountdownTimer(remainingMs, this.tickIntervalMs);

        listeners = new CopyOnWriteArrayList<CountdownCallback>();
        textViews = new HashSet<TextView>();
        donutViews = new HashSet<DonutProgress>();

        if (textView != null) textViews.add(textView);
        if (donut != null) donutViews.add(donut);
        if (listener != null) listeners.add(listener);

        // The views show the full count before the first tick arrives, for example "5" with
        // progress 5000.
        updateTextViews(durationSeconds);
        updateDonutViews(durationSeconds, (durationSeconds * 1000));

        cancelled = false;
        timer.start();
    }

    public void addDonut(DonutProgress donut, CountdownCallback listener) {
        if (listeners == null || donutViews == null) {
            SdkLog.verbose("CountdownManager", "SkipCountdown not initialized");
            listener.onFinish();
            return;
        }

        if (finished) {
            listener.onFinish();
        } else {
            // Integer division truncates, so 4300 ms remaining shows "4".
            donut.setText(Integer.toString(remainingMs / 1000));
            donut.setProgress(remainingMs);
            donutViews.add(donut);
            listeners.add(listener);
        }
    }

    public void addTextView(TextView textView, CountdownCallback listener) {
        // Removing the pair first stops the same callback from being listed twice, because the
        // callback list allows duplicates while the view set does not.
        removeTextView(textView, listener);

        if (listeners == null || textViews == null) {
            SdkLog.verbose("CountdownManager", "SkipCountdown not initialized");
            listener.onFinish();
            return;
        }

        if (finished) {
            listener.onFinish();
        } else {
            textView.setText(Integer.toString(remainingMs / 1000));
            textViews.add(textView);
            listeners.add(listener);
        }
    }

    public void removeTextView(TextView textView, CountdownCallback listener) {
        if (listeners == null || textViews == null) {
            return;
        }

        if (!textViews.isEmpty()) {
            textViews.remove(textView);
        }

        if (!listeners.isEmpty()) {
            listeners.remove(listener);
        }

    }

    public void cancel() {
        timer.cancel();
    }

    /**
     * A CountDownTimer cannot resume, so a new one is built from the stored time; a countdown
     * cancelled at 2300 ms restarts as a 2300 ms timer, and nothing happens once the time has
     * reached zero.
     */
    public void restart() {
        if (remainingMs > 0) {
            timer = new CountdownTimer(remainingMs, tickIntervalMs);
            timer.start();
            cancelled = false;
        }
    }

    public void reset() {
        // The timer is cancelled and every view and callback is cleared, so nothing is updated or
        // told about finishing afterwards.
        timer.cancel();

        if (textViews != null) textViews.clear();
        if (donutViews != null) donutViews.clear();
        if (listeners != null) listeners.clear();

        cancelled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    private void updateTextViews(int seconds) {
        if (textViews == null) return;

        for (TextView textView : textViews) {
            textView.setText(String.valueOf(seconds));
        }
    }

    private void updateDonutViews(int seconds, long remaining_ms) {
        if (donutViews == null) return;

        for (DonutProgress donut : donutViews) {
            donut.setText(String.valueOf(seconds));
            donut.setProgress(remaining_ms);
        }
    }

    public boolean containsTextView(TextView textView) {
        return textViews != null && textViews.contains(textView);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMs = (int) millisUntilFinished;
            // Rounds up so the display never reads 0 before the end: 4300 ms shows 5 and 800 ms
            // shows 1.
            int seconds = (int) Math.ceil(millisUntilFinished / 1000.);
            updateTextViews(seconds);
            updateDonutViews(seconds, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Marked finished before the callbacks run, so a callback that adds a view in turn
            // gets onFinish at once rather than waiting.
            finished = true;
            remainingMs = 0;

            if(listeners == null) return;
            // The loop walks a snapshot, so removing each callback after calling it does not
            // disturb the loop; every callback fires exactly once and the list ends empty.
            for (CountdownCallback callback : listeners) {
                callback.onFinish();
                listeners.remove(callback);
            }
        }
    }
}
