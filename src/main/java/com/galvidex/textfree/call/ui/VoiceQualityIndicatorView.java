/*
 * Shows the current call connection quality, read from the VoiceManager singleton, as a label with
 * an icon, with the remaining voice minutes optionally shown beneath it. Each constructor inflates
 * the layout and binds both text views. Callers then style the two texts together and call
 * updateQuality to refresh. The view keeps no quality state and reads it fresh on each refresh.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.ConnectionQuality;

import app.core.AppConfig;

/**
 * A indicator view that displays the quality of the current connection.
 *
 */
public class VoiceQualityIndicatorView extends LinearLayout {

    protected TextView qualityText;

    protected TextView balanceText;

    public VoiceQualityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public VoiceQualityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceQualityIndicatorView(Context context) {
        super(context);
        initView();
    }

    /**
     * Inflates into this view before looking up the two text views, so both exist before any
     * setter runs.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_quality_indicator, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setPadding(0, 0, (int) getResources().getDimension(R.dimen.padding_large), 0);
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        );
        qualityText = (TextView) findViewById(R.id.quality_text);
        balanceText = (TextView) findViewById(R.id.voice_balance);
    }

    /**
     * Takes a color resource id rather than a color value, and applies the resolved color to both
     * texts.
     */
    public void setTextColor(int colorResId) {
        qualityText.setTextColor(getResources().getColor(colorResId));
        balanceText.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * The dimension resolves to whole pixels and is set in pixel units, so no further scaling is
     * applied.
     */
    public void setTextSize(int sizeResId) {
        qualityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeResId));
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeResId));
    }

    public void updateQuality(boolean showBalance) {
        ConnectionQuality connectionQuality = VoiceManager.getInstance().getConnectionQuality();

        // Set the text.
        int label = AppConfig.ViewHelpers.qualityLabelRes(connectionQuality);
        String text;
        // No-signal and unknown states show their label alone; any other quality is wrapped in the
        // quality format string, with the label as its argument.
        if (connectionQuality == ConnectionQuality.NO_SIGNAL || connectionQuality == ConnectionQuality.UNKNOWN) {
            text = getContext().getApplicationContext().getResources().getString(label);
        }
        else {
            text = getContext().getApplicationContext().getResources().getString(R.string.quality,
                    getContext().getApplicationContext().getResources().getString(label));
        }
        qualityText.setText(text);

        // Set the icon displayed.
        qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                AppConfig.ViewHelpers.qualityIconRes(connectionQuality), 0);

        // The minutes are fetched only when the balance is shown.
        balanceText.setVisibility(showBalance ? VISIBLE : GONE);
        if (showBalance) {
            updateMinutesRemaining();
        }
    }

    protected void updateMinutesRemaining() {
        final int minutes = VoiceManager.getInstance().getRemainingMinutes();
        int format = R.string.minutes_remaining;
        // Exactly one minute picks the singular string; zero and every other count use the plural.
        // The formatted string is parsed as HTML before display.
        if (minutes == 1) {
            format = R.string.minute_remaining;
        }
        balanceText.setText(Html.fromHtml(getContext().getString(format, minutes)));
    }
}
