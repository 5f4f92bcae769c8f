/*
 * Shows a BsmInfo message in a banner with an optional action button and a cancel button,
 * reporting taps to an InfoBarListener together with the current info. Style attributes give the
 * initial text size, text colour and background. setInfo then replaces the background and colours
 * according to the info's priority and hides the action button when there is no call-to-action
 * text. The info passed to setInfo is kept and handed back in each callback.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;

import app.core.AnalyticsEvent;
import app.core.AttrRes;
import app.core.BsmInfo;
import app.core.BuildFlags;
import app.core.FontUtils;
import app.core.DebugChecksBase;

public class InfoBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Stays 0 when no attributes were supplied; initView then falls back to the normal font size
     * resource.
     */
    private float textSize;
    private int textColor;
    /**
     * textColor and backgroundColor stay 0, which is fully transparent, when attrs is null, until
     * setInfo applies priority colours.
     */
    private int backgroundColor;
    private TextView message;
    private Button actionButton;
    private ImageButton cancelButton;
    private BsmInfo info;
    private InfoBarListener listener;

    public interface InfoBarListener {
        void onInfoBarAction(BsmInfo info);

        void onInfoBarCancel(BsmInfo info);
    }

    public InfoBarView(Context context) {
        this(context, null);
    }

    public InfoBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Indexes 0–2 of the InfoBarView styleable are text size, text colour and background
            // colour. Their defaults are the normal font size, white, and the seekbar background
            // colour.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AttrRes.Styleable.InfoBarView, 0, 0);
            textSize = typedArray.getDimension(0, getResources().getDimension(R.dimen.font_size_normal));
            textColor = typedArray.getColor(1, Color.WHITE);
            backgroundColor = typedArray.getColor(2, getResources().getColor(R.color.primary_light_seekbar_background));
            typedArray.recycle();
        }

        // Must come after the attribute read, because initView applies the fields set above.
        initView(context);

    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_info_bar, this);

        message = (TextView) findViewById(R.id.info_bar_message);
        actionButton = (Button) findViewById(R.id.info_bar_action_button);
        cancelButton = (ImageButton) findViewById(R.id.info_bar_cancel_button);
        cancelButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        setBackgroundColor(backgroundColor);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize != 0 ? textSize : getResources().getDimension(R.dimen.font_size_normal));
        message.setTextColor(textColor);

        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize != 0 ? textSize : getResources().getDimension(R.dimen.font_size_normal));
        actionButton.setTextColor(textColor);

        FontUtils.applyFont(getContext(), message, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getContext(), actionButton, "fonts/Roboto-Medium.ttf");
    }

    public void setInfoBarListener(InfoBarListener listener) {
        this.listener = listener;
    }


    /**
     * Set the message that should appear on the Info Bar
     */
    private void setMessage(String message) {
        // An empty or null message leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(message)) {
            this.message.setText(message);
        }
    }

    /**
     * Set the text on action button
     */
    private void setActionText(String actionText) {
        if (!TextUtils.isEmpty(actionText)) {
            actionButton.setText(actionText);
        }
    }

    /**
     * Apply priority colors for message, action button and background
     */
    private void updateBar(String message, String actionText, int priority) {
        setMessage(message);
        setActionText(actionText);

        // With empty action text, setActionText kept the old label, but the button is hidden here
        // so that label never shows.
        actionButton.setVisibility(TextUtils.isEmpty(actionText) ? GONE : VISIBLE);

        // Priority 0 gets the low-priority colours. Any other value, including negatives, gets the
        // high-priority background and black text.
        setBackgroundColor(priority == 0 ? getResources().getColor(R.color.info_bar_low_priority_color) :
                getResources().getColor(R.color.info_bar_high_priority_color));

        this.message.setTextColor(priority == 0 ? getResources().getColor(R.color.dark_gray) : Color.BLACK);

        actionButton.setTextColor(priority == 0 ? getResources().getColor(R.color.info_bar_low_priority_action_color) :
                Color.BLACK);
    }

    /**
     * info must not be null, since it is dereferenced right away. It is stored before updateBar so
     * the callbacks report this same object.
     */
    public void setInfo(BsmInfo info) {
        this.info = info;
        updateBar(info.getMessage(), info.getCtaText(), info.getPriority());
    }

    public BsmInfo getInfo() {
        return info;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_bar_action_button:
                if (listener != null) {
                    // If the action button's label matches the copy-number string, ignoring case,
                    // an extra analytics event is sent before the listener is called.
                    if (v instanceof Button) {
                        String buttonText = ((Button) v).getText().toString();
                        DebugChecksBase.checkCondition(BuildFlags.DEBUG && !TextUtils.isEmpty(buttonText), "action text must not be empty on click");
                        if (!TextUtils.isEmpty(buttonText) && buttonText.equalsIgnoreCase(getResources().getString(R.string.settings_app_number_copy))) {
                            AnalyticsEvent.create("Copy number from InfoBar").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
                        }
                    }
                    listener.onInfoBarAction(info);
                }
                break;
            case R.id.info_bar_cancel_button:
                // Cancel only notifies the listener; the bar does not hide itself here.
                if (listener != null) {
                    listener.onInfoBarCancel(info);
                }
                break;
        }
    }
}
