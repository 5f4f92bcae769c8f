/*
 * A help screen with three tappable rows: FAQ opens a support link, contact-us uploads logs and
 * opens support contact, and deactivate starts DeactivateAccountActivity. Each tap sends a "help
 * screen action" analytics event naming the row. A subclass can hide the deactivate row by
 * overriding shouldHideDeactivateAccount.
 */
package com.galvidex.textfree.call.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.common.logger.ServerLogger;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.DeactivateAccountActivity;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.BaseFragment;
import app.core.ComponentAnnotation;

@ComponentAnnotation
public class HelpFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout layoutFrequentlyAskedQuestions;
    private LinearLayout layoutContactUs;
    private LinearLayout layoutDeactivateAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment_layout, container, false);

        setupViews(view);

        return view;
    }

    /**
     * Called from onCreateView before the view is returned; it finds the three rows, wires their
     * clicks to this fragment and sets the deactivate row's visibility.
     */
    protected void setupViews(View view) {
        layoutFrequentlyAskedQuestions = (LinearLayout) view.findViewById(R.id.layout_faq);
        layoutContactUs = (LinearLayout) view.findViewById(R.id.layout_contact_us);
        layoutDeactivateAccount = (LinearLayout) view.findViewById(R.id.layout_deactivate_account);

        layoutFrequentlyAskedQuestions.setOnClickListener(this);
        layoutContactUs.setOnClickListener(this);
        layoutDeactivateAccount.setOnClickListener(this);

        // GONE drops the row from the layout, leaving no gap.
        layoutDeactivateAccount.setVisibility(shouldHideDeactivateAccount() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returning false by default keeps the deactivate row visible.
     */
    protected boolean shouldHideDeactivateAccount() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_faq:
                // The link is opened first, and the analytics event is sent afterwards.
                AppConfig.linkOpener.openLink(getActivity(), getString(R.string.fqa_support_link));
                AnalyticsEvent.newEvent("help screen action")
                        .with(AnalyticsEvent.AnalyticsEventKey.FB)
                        .withParams("clicks", "FAQ")
                        .send();
                break;

            case R.id.layout_contact_us:
                // Logs are sent to the server before the e-mail to support opens.
                ServerLogger.sendLogsToServer("Contact us tapped");
                AppConfig.PurchaseLoggerLocator.openContactSupport((Context) getActivity());

                AnalyticsEvent.newEvent("help screen action")
                        .with(AnalyticsEvent.AnalyticsEventKey.FB)
                        .withParams("clicks", "Contact Us")
                        .send();
                break;

            case R.id.layout_deactivate_account:
                // startActivity returns at once, so the event below is sent while the new screen
                // is starting.
                startActivity(new Intent(getActivity(), DeactivateAccountActivity.class));

                AnalyticsEvent.newEvent("help screen action")
                        .with(AnalyticsEvent.AnalyticsEventKey.FB)
                        .withParams("clicks", "Deactivate Account")
                        .send();
                break;
        }
    }
}
