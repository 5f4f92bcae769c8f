/*
 * Shows a tappable call badge with the connection-quality icon, the caller's formatted number
 * behind a status prefix, and the elapsed duration. refreshQuality draws the icon and, while a
 * call exists, updateCallInfo fills the texts. For an established call it posts a delayed message
 * that handleMessage turns back into refreshQuality. The badge therefore repaints every
 * updateIntervalMs until the call stops being established or stopUpdates removes the pending
 * message. displayNumber caches the formatted number between ticks, and stopUpdates clears it.
 * Taps reach the ActiveCallListener only when the voice manager reports the active-call screen as
 * available.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;

import app.core.AppConfig;
import android.support.v4.content.ContextCompat;

/**
 * Quality and duration strings indicator view, shown when there is an active call.
 * <p/>
 * Opens the active call screen when clicked
 */
public class ActiveCallIndicatorView extends VoiceQualityIndicatorView implements Handler.Callback, View.OnClickListener {
    private static final int MESSAGE_UPDATE_QUALITY = 7001;
    /**
     * Update interval is defined in milliseconds, equals 0.5s
     */
    public static long updateIntervalMs = 500;

    /**
     * Created with this view as its callback and bound to the looper of the thread that constructs
     * the view, so refresh messages run on that thread.
     */
    private Handler handler = new Handler(this);

    private String displayNumber = "";

    private ActiveCallListener callbacks;

    public ActiveCallIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActiveCallIndicatorView(Context context) {
        this(context, null);
    }

    public ActiveCallIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public void setCallbacks(ActiveCallListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_quality_indicator, this);
        qualityText = (TextView) findViewById(R.id.quality_text);
        balanceText = (TextView) findViewById(R.id.voice_balance);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) getResources().getDimension(R.dimen.padding_large), 0, 0, 0);
        setTextColor(android.R.color.white);
        setOrientation(LinearLayout.HORIZONTAL);
        qualityText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        qualityText.setGravity(Gravity.LEFT);
        qualityText.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_large));
        qualityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        qualityText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_87_opacity));

        balanceText.setGravity(Gravity.RIGHT);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_small));
        balanceText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_87_opacity));

        setOnClickListener(this);
        setBackground(ContextCompat.getDrawable(getContext(),R.drawable.active_call_badge_ripple));
    }

    public void refreshQuality() {
        qualityText.setCompoundDrawablesWithIntrinsicBounds(AppConfig.ViewHelpers.
                qualityIconRes(VoiceManager.getInstance().getQuality()), 0, 0, 0);
        // Without an active call the icon still updates, but the texts keep their last values and
        // no further tick is scheduled.
        if (VoiceManager.getInstance().getActiveCall() != null) {
            updateCallInfo();
        }
    }

    private void updateCallInfo() {
        PTAPICallBase call = VoiceManager.getInstance().getActiveCall();
        Context appContext = TFApplication.getTFApplication().getApplicationContext();
        // The number is rebuilt when the cache is empty or when the cached value passes the phone
        // validator; a non-empty cached value the validator rejects is kept unchanged. A stored
        // auxiliary number takes priority over the call's own number.
        if (TextUtils.isEmpty(displayNumber) || (!TextUtils.isEmpty(displayNumber) && AppConfig.PhoneValidator.isValid(displayNumber))) {
            String unformattedAux = Preferences.AUX.getStoredNumber();
            displayNumber = AppConfig.FormatUtils.format(!TextUtils.isEmpty(unformattedAux) ? unformattedAux : call.getPhoneAddress().getNumber());
        }
        if (call != null) {
            if (call.isEstablished()) {
                balanceText.setText(AppConfig.FormatUtils.formatDuration(appContext, call.getCallStatistics().getCallDurationSeconds(),
                        R.string.duration_format));

                qualityText.setText(TFApplication.getTFApplication().getString(R.string.active_call) + " " + displayNumber);
                // Rescheduling happens only here, so polling continues only while the call is
                // established; the calling and ending states paint once and stop.
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_QUALITY, updateIntervalMs);
            } else {
                qualityText.setText(appContext.getString(R.string.calling) + " " + displayNumber);
                balanceText.setText("");
            }
        } else {
            qualityText.setText(appContext.getString(R.string.ending) + " " + displayNumber);
            balanceText.setText("");
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_QUALITY:
                refreshQuality();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Stops periodical updates and clears caller id
     */
    public void stopUpdates() {
        handler.removeMessages(MESSAGE_UPDATE_QUALITY);
        // Clearing the cache forces the next updateCallInfo to rebuild the number for a new call.
        displayNumber = "";
    }

    @Override
    public void onClick(View v) {
        // initView registers the view as its own click listener, so this id check matches taps on
        // the badge itself.
        if (v.getId() == getId()) {
            if (VoiceManager.getInstance().isActiveCallScreenAvailable() && callbacks != null) {
                callbacks.startActiveCallScreen();
            }
        }
    }

    public interface ActiveCallListener {
        void startActiveCallScreen();
    }
}
