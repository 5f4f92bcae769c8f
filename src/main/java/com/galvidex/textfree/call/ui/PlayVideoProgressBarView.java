/*
 * Overlay for a video that switches between a loading progress bar and a play icon. setProgress
 * shows the loading layout if it is hidden. It switches to the play icon once the value equals the
 * bar's maximum. Otherwise it animates the bar from its current value to the new one over 500 ms
 * with deceleration. A new animation starts only when none is running, so updates that arrive
 * mid-animation are dropped. Click listeners are routed to the play icon.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;

import app.core.AppLogger;
import android.animation.ObjectAnimator;

/**
 * Video Progress Bar & Play icon
 */

public class PlayVideoProgressBarView extends RelativeLayout {

    private ProgressBar progressBar;
    private ImageView playIcon;
    private RelativeLayout loadingLayout;

    /**
     * Static and shared by every instance; the interpolator keeps no per-view state.
     */
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private ObjectAnimator progressAnimator;

    public PlayVideoProgressBarView(Context context) {
        this(context, null);
    }

    public PlayVideoProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayVideoProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * init view
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.video_progress_bar, this);

        progressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        playIcon = (ImageView) findViewById(R.id.iv_play_video);
        loadingLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        // Built with equal start and end values and not started, so the first setProgress finds a
        // non-null, idle animator and passes the check below.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
        		progressBar.getProgress(), progressBar.getProgress());

        progressAnimator.setDuration(500L);
        progressAnimator.setInterpolator(interpolator);
    }

    /**
     * Set progress urbar percentage
     *
     * @param percentage
     */
    public void setProgress(int percentage) {

        if (loadingLayout.getVisibility() != View.VISIBLE) {
            setVideoLoadingView();
        }

        // With a maximum of 100, a value of 100 hides the loading layout and shows the play icon.
        if (progressBar.getMax() == percentage) {
            setPlayView();
        } else {
            // Values of 0 and 1 are neither logged nor animated.
            if (percentage > 1) {
                AppLogger.getInstance().info("UPLOAD PROGRESS UI " + percentage + "%");
                
                // If 40 is animating and 60 arrives within the 500 ms, 60 is skipped and the bar
                // stays at 40 until a later call.
                if (progressAnimator != null && !progressAnimator.isRunning()) {
                    progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    		progressBar.getProgress(), percentage);
                    progressAnimator.setDuration(500L);
                    progressAnimator.setInterpolator(interpolator);
                    progressAnimator.start();
                }
            }
        }
    }

    /**
     * Set click listener on the play icon
     *
     * @param onClickListener
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only the play icon receives clicks; taps elsewhere on this view reach no listener set
        // this way.
        playIcon.setOnClickListener(onClickListener);
    }

    /**
     * Set play view ui
     */
    public void setPlayView() {
        this.setVisibility(VISIBLE);
        playIcon.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    /**
     * Set loading progress ui
     */
    public void setVideoLoadingView() {
        this.setVisibility(VISIBLE);
        playIcon.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
    }
}
