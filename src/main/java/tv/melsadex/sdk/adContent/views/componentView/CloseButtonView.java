package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.core.ResourceUtils;

import tv.melsadex.adserver.adData.setting.components.CloseButton;

/**
 * Manages a close button.
 */
public class CloseButtonView extends CountdownImageButtonView {

    /**
     * CloseButtonView contructor.
     *
     * @param context the given {@link Context}.
     */
    public CloseButtonView(Context context) {
        super(context);
    }

    /**
     * CloseButtonView contructor.
     *
     * @param context the given {@link Context}.
     * @param attrs   the given {@link AttributeSet}.
     */
    public CloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CloseButtonView constructor.
     *
     * @param context  the given {@link Context}.
     * @param attrs    the given {@link AttributeSet}.
     * @param defStyle the given {@code int} style for this view.
     */
    public CloseButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // imageView is found by super.onFinishInflate, so this must come after that call.
        if (this.imageView != null) {
            ((ImageView) this.imageView).setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "ic_melsadex_sdk_skip_ad"));
        }
        this.animationDuration = 500;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The delegate runs only while clickable. After one click, deactivate makes the button
        // ignore further clicks until showButton or showImageOnly enables it again.
        super.setOnClickListener(onClickListener == null ? null : new SkipClickListener(onClickListener));
    }


    /**
     * Bind a given close button settings.
     *
     * @param closeButton the given close button settings to bind
     */
    public void bind(CloseButton closeButton) {
        if (closeButton == null) {
            return;
        }

        // Hides the image only; the clickable flag is left as it is.
        if (this.imageView != null) {
            this.imageView.setVisibility(INVISIBLE);
        }

        this.setVisibility(closeButton.isDisplay() ? VISIBLE : GONE);
    }

    /**
     * OnClick listener {@link SkipClickListener} wrapper that triggers the onClick action if the view is clickable and deactivate the skip button.
     */
    private class SkipClickListener implements OnClickListener {

        /**
         * The delegate onClick {@link OnClickListener}.
         */
        private OnClickListener delegate;

        /**
         * Sets a delegate click listener.
         *
         * @param delegate the givem delegate.
         */
        public SkipClickListener(OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View view) {
            if (clickable) {
                delegate.onClick(view);
                deactivate();
            }
        }
    }
}
