package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ResourceUtils;

import tv.melsadex.adserver.adData.setting.components.Credits;

/**
 * This view displays the [inRead] credits text.
 * <br><br>
 * It is only visible if the credits settings ask for it.
 */
public class CreditsView extends TextView {

    /**
     * CreditsView contructor.
     *
     * @param context the given {@link Context}.
     */
    public CreditsView(Context context) {
        super(context);
    }

    /**
     * CreditsView contructor.
     *
     * @param context the given {@link Context}.
     * @param attrs   the given {@link AttributeSet}.
     */
    public CreditsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CreditsView constructor.
     *
     * @param context  the given {@link Context}.
     * @param attrs    the given {@link AttributeSet}.
     * @param defStyle the given {@code int} style for this view.
     */
    public CreditsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bind a given credits settings.
     *
     * @param credits the credits settings to bind.
     */
    public void bind(Credits credits) {
        if (credits == null)
            return;
        // Visibility is applied even though the text is set afterwards.
        this.setVisibility(credits.isDisplay() ? VISIBLE : GONE);
        // The spanned text is built once and cached on the settings object, so later binds reuse
        // it.
        if (credits.mSpannedText == null) {
            if (credits.mText == null) {
                credits.mText = "[inRead] invented by Example Media";
            }
            // The color resource is read as a string and its opaque alpha prefix is dropped; for
            // example, "#ff3366cc" becomes "#3366cc".
            credits.formatSpannedText(credits.mText, getContext().getString(ResourceUtils.getResourceId(getContext(), "color", "melsadex_credit_link_color")).replace("#ff", "#"));
        }
        setText(credits.mSpannedText);
    }
}
