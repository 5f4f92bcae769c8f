/*
 * Shows the user's app phone number in a settings-area widget and lets them copy it to the
 * clipboard or share it through the system chooser. All three constructors lead into the
 * three-argument one. That constructor fetches the profile from the running TFService instance
 * before inflating the layout, so the service must already be available. The number label stays
 * empty until updateAppNumber is called. Both click actions re-read and format the profile number
 * on each tap.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.common.net.ClassTag;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.FontUtils;
import app.core.ProfileSettings;

/**
 * Util view components allow user copy, share App number
 */
@ClassTag("dtxySG6B3BvOcNuK8r2SlTUOiE9vkfROaR")
public class CopyShareView extends RelativeLayout implements View.OnClickListener {

    private TextView appNumberText;
    /**
     * Captured once in the constructor from TFService; every number lookup below goes through this
     * object.
     */
    private ProfileSettings profile;

    public CopyShareView(Context context) {
        this(context, null);
    }

    public CopyShareView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CopyShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        profile = TFService.getTFInstance().getProfile();
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.copy_share_layout, this);
        appNumberText = (TextView) findViewById(R.id.app_number_text_view);
        TextView copyBtn = (TextView) findViewById(R.id.app_number_copy);
        TextView shareButton = (TextView) findViewById(R.id.app_number_share);

        FontUtils.applyFont(context, copyBtn, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(context, shareButton, "fonts/Roboto-Medium.ttf");
        copyBtn.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Copy path: it sends two analytics events under different keys and labels, puts the
        // formatted number (not the raw value) on the clipboard, and confirms with a long toast.
        if (v.getId() == R.id.app_number_copy) {
            AnalyticsEvent.create("Copy number from Settings").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
            AnalyticsEvent.create("copy number").withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                    .put("From", "from Settings").send();
            AppConfig.Clipboard.copyText(getContext(), AppConfig.PhoneNumber.format(profile.getPingerNumber()));
            Toast.makeText(getContext(), getContext().getString(R.string.settings_app_number_copied), Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.app_number_share) {
            AnalyticsEvent.create("Share number from Settings").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
            AnalyticsEvent.create("share number").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();

            // The body string's two format arguments are the formatted number and the user's full
            // name, in that order.
            String shareBody = getContext().getString(R.string.settings_share_number_body, AppConfig.PhoneNumber.format(profile.getPingerNumber()), profile.getFullName());
            Intent sharingIntent = AppConfig.Sharing.createShareIntent(shareBody);

            // Wrapping the intent in a chooser makes the system show an app picker each time
            // instead of going straight to a default target.
            getContext().startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.settings_share_number)));
        }
    }

    /**
     * Fills the label from a resource template using the SKU category string and the formatted
     * number. It must be called to show the number, because initViews leaves this label untouched.
     */
    public void updateAppNumber() {
        appNumberText.setText(getContext().getString(R.string.settings_app_number,
                getContext().getString(R.string.sku_category), AppConfig.PhoneNumber.format(profile.getPingerNumber())));
    }
}
