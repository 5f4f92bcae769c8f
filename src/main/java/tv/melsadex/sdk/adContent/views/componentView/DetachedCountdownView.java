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
import android.widget.TextView;

import app.core.SdkSettings;
import app.core.ResourceUtils;

/**
 * This template hosts:
 * <ul>
 *     <li>a image view</li>
 *     <li>a countdown text view</li>
 * </ul>
 * <p>
 *     Once activated, the countdown is hidden and the image is shown.
 * </p>
 */
public abstract class DetachedCountdownView extends FrameLayout {

    /**
     * {@code true} if you want to display the countdown text.
     */
    protected boolean visibleCountdown;

    /**
     * Are clicks enabled ?
     */
    protected boolean clickable;

    /**
     * The view which contains the countdown.
     */
    protected TextView countdownText;

    /**
     * The image in the center.
     */
    protected View imageView;

    /**
     * Alpha tween animation duration.
     */
    protected int animationDuration;

    /**
     * Countdown button view used for inheritance
     * @param context
     */
    public DetachedCountdownView(Context context) {
        super(context);
    }

    /**
     * Countdown button view used for inheritance
     * @param context
     * @param attrs
     */
    public DetachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Countdown button view used for inheritance
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DetachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts not clickable with the countdown text visible. Only showButton or showImageOnly
        // enable clicks.
        this.clickable = false;
        this.visibleCountdown = true;
    }

    /**
     * Call this method to remove Countdown and display image
     *
     * @param animated {@code true} in order to enable visual animation
     */
    public void showButton(boolean animated) {
        // Clicks are enabled before the views change, and the selector background is set only
        // together with clickable.
        this.clickable = true;
        // Set countdown invisible
        countdownText.setVisibility(INVISIBLE);
        setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "melsadex_button_selector"));

        // Set image visible
        imageView.setVisibility(VISIBLE);

        // Animate if specified
        if (animated) {
            // The fade runs on imageView only, and only on API levels above HONEYCOMB_MR1.
            animateIn(animationDuration);
        }
    }

    /**
     * Call this method to call hide countdown and image
     * After disabling countdown and button, it forbid button clicks
     */
    public void deactivate() {
        // Clears this view's animation before hiding everything. With clickable false,
        // SkipClickListener drops further clicks.
        this.clearAnimation();
        this.clickable = false;

        // Set countdown & image invisible
        this.countdownText.setVisibility(INVISIBLE);

        this.imageView.setVisibility(INVISIBLE);
        setBackgroundColor(0x00000000);
    }

    /**
     * saveState still calls super.onSaveInstanceState and nests the result under "instanceState",
     * so the View state is kept.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state;
        if (SdkSettings.saveViewState) {
            state = this.saveState();
        } else {
            state = super.onSaveInstanceState();
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // If the state is clickable, show the image
            this.clickable = bundle.getBoolean("mClickable");

            // Keys must match saveState. A Bundle arrives only if SdkSettings.saveViewState was
            // set when saving.
            this.animationDuration = bundle.getInt("mAnimationDuration");

            this.visibleCountdown = bundle.getBoolean("mVisibleCountdown");

            if (clickable) {

                // A clickable state is restored at once, without the fade-in.
                setCountdownVisible(false);
                this.imageView.setVisibility(VISIBLE);
                setBackgroundResource(ResourceUtils.getResourceId(getContext(), "drawable", "melsadex_button_selector"));

            } else {
                //Set countdown visible
                setCountdownVisible(visibleCountdown);

                this.imageView.setVisibility(INVISIBLE);
                setBackgroundColor(0x00000000);
            }


            // Unwrap the nested View state before passing it to super.
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Retrieve the current state, it also contains the clickable, countdown visibility and animation duration fields.
     *
     * @return a bundle containing the state of this view.
     */
    protected Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("mClickable", this.clickable);
        bundle.putBoolean("mVisibleCountdown", visibleCountdown);
        bundle.putInt("mAnimationDuration", this.animationDuration);


        return bundle;
    }

    @SuppressWarnings("deprecation")
    private void animateIn(int animationDuration) {
        //FadeIn the button
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(animationDuration);
            this.imageView.startAnimation(anim);
        }
    }

    /**
     * Retrieve the textView associated to the countdown
     *
     * @return {@link TextView}
     */
    public TextView getCountdownText() {
        return this.countdownText;
    }

    private void setCountdownVisible(boolean visible) {
        if (visible) {
            countdownText.setVisibility(VISIBLE);
        } else {
            countdownText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Show the image at once, without animation, and enable clicks.
     */
    public void showImageOnly() {
        this.clickable = true;

        // Drops a pending fade so the image is fully opaque at once.
        imageView.clearAnimation();
        // Set countdown invisible
        setCountdownVisible(false);
        // Set image visible
        imageView.setVisibility(VISIBLE);
    }
}
