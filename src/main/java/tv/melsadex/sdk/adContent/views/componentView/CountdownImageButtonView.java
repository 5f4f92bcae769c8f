/*
 * Once inflated, finds its countdown text and image children by resource name and hides the image,
 * which stays hidden until showButton, showImageOnly or a restored clickable state shows it.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ResourceUtils;

/**
 *
 * Countdown button with an image overlay after the countdown end.
 */
public class CountdownImageButtonView extends DetachedCountdownView {

    /**
     * {@inheritDoc}
     */
    public CountdownImageButtonView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public CountdownImageButtonView(Context context, AttributeSet attrs) {
        super( context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public CountdownImageButtonView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        // The parent call runs first, so clicks start disabled and the countdown starts visible
        // before the children are looked up.
        super.onFinishInflate();
        this.countdownText = (TextView) this.findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_countdown"));
        this.imageView = this.findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_ic_image"));

        // findViewById returns null when the layout has no view with that id.
        if (this.imageView != null) {
            this.imageView.setVisibility(INVISIBLE);
        }

        // Fade-in length in milliseconds, used when showButton(true) animates the image.
        this.animationDuration = 500;
    }
}
