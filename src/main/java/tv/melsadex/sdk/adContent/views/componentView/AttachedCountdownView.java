package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import app.core.SdkSettings;

/**
 * This is a {@link FrameLayout} which includes a countdown display.
 * <br><br>
 * This view can be attached to a button, such as a call to action button.
 * <br><br>
 * Once the countdown is reached, the countdown view becomes visible.
 */
public class AttachedCountdownView extends FrameLayout {

    /**
     * Countdown value.
     */
    protected long countdown;

    /**
     * The view which contains the countdown.
     */
    protected View countdownView;

    /**
     * Alpha tween animation duration.
     */
    protected int animationDuration;

    /**
     * Is countdownView visible ?
     */
    protected boolean showing;

    /**
     * AttachedCountdownView contructor.
     *
     * @param context the given {@link Context}.
     */
    public AttachedCountdownView(Context context) {
        super(context);
    }

    /**
     * AttachedCountdownView contructor.
     *
     * @param context the given {@link Context}.
     * @param attrs   the given {@link AttributeSet}.
     */
    public AttachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * AttachedCountdownView constructor.
     *
     * @param context  the given {@link Context}.
     * @param attrs    the given {@link AttributeSet}.
     * @param defStyle the given {@code int} style for this view.
     */
    public AttachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.showing = false;
    }

    /**
     * Countdown tick method.
     *
     * @param countdown the given countdown in millisecondes.
     */
    public void tick(long countdown) {
        // Shows once the passed value reaches or passes the stored countdown. For example, with
        // 5000 stored, tick(5000) or tick(5200) fades it in. The showing flag makes this happen
        // only once; later ticks do nothing until resetCountdown or hide clears it.
        if (!showing && this.countdown - countdown <= 0) {
            showWithAnimation(animationDuration);
        }
    }

    /**
     * Reset the countdown view. Start countdown from the beginning.
     *
     * @param countdown the given countdown in milliseconds.
     */
    public void resetCountdown(long countdown) {

        // We update only when component is still not visible
        if (showing && countdownView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Reaching here means the button is not on screen yet. The new countdown replaces the old
        // one, and the button goes back to hidden with a transparent background. A button already
        // shown ignores the reset.
        this.countdown = countdown;
        this.showing = false;
        countdownView.setVisibility(INVISIBLE);
        setBackgroundColor(0x00000000);
    }

    /**
     * Hides the countdown view.
     */
    public void hide() {
        this.showing = false;
        countdownView.setVisibility(INVISIBLE);
        setBackgroundColor(0x00000000);
        clearAnimation();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks reach the given listener only while countdownView is VISIBLE, which includes the
        // fade-in. Until the countdown ends, clicks are dropped.
        super.setOnClickListener(onClickListener == null ? null : new VisibleClickListener(onClickListener));
    }

    /**
     * Retrieve view state.
     *
     * @param state the given {@link Parcelable}.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Keys must match those written by saveState. A Bundle arrives only when
            // SdkSettings.saveViewState was set at save time; a plain state skips this block.
            showing = bundle.getBoolean("mIsShowing");
            countdown = bundle.getLong("mCountdown");

            if (showing) {
                // A restored visible button is shown at once, without the fade-in.
                show();
            } else {
                countdownView.setVisibility(INVISIBLE);
                setBackgroundColor(0x00000000);
            }

            // Unwrap the nested View state so super receives the state it saved.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * saveState still calls super.onSaveInstanceState and nests the result, so the View state is
     * kept in both branches.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state;
        if (SdkSettings.saveViewState) {
            state = saveState();
        } else {
            state = super.onSaveInstanceState();
        }
        return state;
    }

    /**
     * Retrieve the current state, it also contains the countdown and showing fields.
     *
     * @return a bundle containing the state of this view.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putLong("mCountdown", countdown);
        bundle.putBoolean("mIsShowing", showing);

        return bundle;
    }

    /**
     * Fade in the counddown view.
     *
     * @param animationDuration the given tween duration.
     */
    @SuppressWarnings("deprecation")
    protected void showWithAnimation(int animationDuration) {
        // Visibility and the showing flag are set before the fade, so on API levels at or below
        // HONEYCOMB_MR1 the view simply appears.
        countdownView.setVisibility(VISIBLE);
        showing = true;
        //FadeIn the countdown view
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(animationDuration);
            countdownView.startAnimation(anim);
        }
    }

    /**
     * Show the counddown view and remove any running animation.
     */
    public void show() {
        // Drops a pending fade-in so the view is fully opaque right away.
        countdownView.clearAnimation();
        countdownView.setVisibility(VISIBLE);
        showing = true;
    }

    /**
     * onClick listener {@link VisibleClickListener} wrapper that triggers the onClick action if the view is visible.
     */
    private class VisibleClickListener implements OnClickListener {

        /**
         * The delegate onClick {@link OnClickListener}.
         */
        private OnClickListener delegate;

        /**
         * Set {@link VisibleClickListener}.
         *
         * @param delegate the givem delegate.
         */
        public VisibleClickListener(OnClickListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Override method called when the current view is clicked.
         *
         * @param view the clicked view.
         */
        @Override
        public void onClick(View view) {
            if (countdownView.getVisibility() == VISIBLE) {
                delegate.onClick(view);
            }
        }
    }
}
