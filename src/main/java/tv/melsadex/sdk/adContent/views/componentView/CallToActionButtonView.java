package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ResourceUtils;

import tv.melsadex.adserver.adData.setting.components.CallToActionButton;

/**
 * Manages a call to action button.
 */
public class CallToActionButtonView extends AttachedCountdownView {

    /**
     * CallToActionButtonView contructor.
     * @param context the given {@link Context}.
     */
    public CallToActionButtonView(Context context) {
        super(context);
    }

    /**
     * CallToActionButtonView contructor.
     * @param context the given {@link Context}.
     * @param attrs the given {@link AttributeSet}.
     */
    public CallToActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CallToActionButtonView constructor.
     * @param context the given {@link Context}.
     * @param attrs the given {@link AttributeSet}.
     * @param defStyle the given {@code int} style for this view.
     */
    public CallToActionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after super.onFinishInflate. It stays null if the layout has no
        // melsadex_textbutton view, and setText then does nothing.
        this.countdownView = this.findViewById(ResourceUtils.getResourceId(getContext(), "id", "melsadex_textbutton"));
        this.animationDuration = 500;
    }

    /**
     * Set the given text to the button.
     * @param text the given text to display.
     */
    public void setText(final String text) {
        if (countdownView != null && countdownView instanceof TextView) {
            ((TextView) countdownView).setText(text);
        }
    }

    /**
     * Bind a given call to action button settings.
     * @param callToActionButton the call to action button settings to bind.
     */
    public void bind(CallToActionButton callToActionButton) {
        if (callToActionButton == null)
            return;

        boolean display = callToActionButton.isDisplay();
        // The countdown and text are still reset when display is false.
        this.setVisibility(display ? VISIBLE : GONE);
        // The settings countdown is in seconds; for example, 5 becomes 5000 ms for tick. The reset
        // is ignored if the button is already shown.
        resetCountdown(callToActionButton.getCountdown() * 1000);
        setText(callToActionButton.getText());
    }
}
