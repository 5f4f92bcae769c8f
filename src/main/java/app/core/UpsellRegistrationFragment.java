/*
 * Shows a one-screen upsell for the subscription product named in the "purchase_type" argument,
 * either "remove ads" or "reserve number". It fills in the title, an optional description, the
 * price text, the button label and a tinted icon. Tapping continue_text closes the activity, logs
 * a purchase for that product and sends a "Subscribe" analytics event. Tapping maybe_later_text
 * closes it and sends only "Maybe Later". purchaseType is read in onCreateView, and onViewCreated
 * and onClick depend on it.
 */
package app.core;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

public class UpsellRegistrationFragment extends BaseFragment implements View.OnClickListener {
    private UpsellRegistrationBinding binding;
    /**
     * Any value other than the two exact literals leaves the views unfilled and makes a click only
     * close the activity.
     */
    private String purchaseType = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = (UpsellRegistrationBinding) BrandColumns.inflate(layoutInflater, R.layout.upsell_registration_layout, viewGroup, false);
        // getArguments() must be non-null here; a missing key gives null, which matches neither
        // product.
        this.purchaseType = getArguments().getString("purchase_type");
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if ("remove ads".equals(this.purchaseType)) {
            // Remove-ads passes no description, so populateUpsell hides that view. The price text
            // inserts the product's default USD price, turned into a string by String.valueOf.
            populateUpsell(getString(R.string.remove_ads_upsell_title), null, String.format(getString(R.string.remove_ads_upsell_pricing_text), String.valueOf(SubscriptionProduct.NO_ADS.getDefaultPriceUSD())), getString(R.string.go_ad_free), R.drawable.ic_remove_ads);
        } else if ("reserve number".equals(this.purchaseType)) {
            populateUpsell(getString(R.string.reserve_number_upsell_title), getString(R.string.reserve_number_upsell_description), String.format(getString(R.string.reserve_number_upsell_pricing_text), String.valueOf(SubscriptionProduct.RESERVE_NUMBER.getDefaultPriceUSD())), getString(R.string.reserve_my_number), R.drawable.ic_reserve_number);
        }
        // Listeners are attached for every purchaseType, including unknown ones.
        bindClickListeners();
    }

    private void bindClickListeners() {
        this.binding.continueText.setOnClickListener(this);
        this.binding.actionText.setOnClickListener(this);
    }

    private void populateUpsell(String title, String description, String pricing, String actionLabel, int iconResId) {
        this.binding.icon.setImageResource(iconResId);
        // SRC_IN swaps the color of every visible pixel for primary_75_opacity and keeps the
        // icon's alpha, so its shape stays the same.
        this.binding.icon.getDrawable().setColorFilter(getResources().getColor(R.color.primary_75_opacity), PorterDuff.Mode.SRC_IN);
        this.binding.titleText.setText(title);
        this.binding.actionText.setText(actionLabel);
        // A null or empty description sets the view to GONE, so it takes no space instead of
        // leaving a blank row.
        if (!TextUtils.isEmpty(description)) {
            this.binding.descriptionText.setText(description);
        } else {
            this.binding.descriptionText.setVisibility(View.GONE);
        }
        this.binding.pricingText.setText(pricing);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_text:
                // finish() does not stop this method, so the logging below still runs and still
                // uses the same activity.
                getActivity().finish();
                if ("remove ads".equals(this.purchaseType)) {
                    // Logs a purchase of NO_ADS with the flag true and the source label "Upsell
                    // Registration", then sends the matching analytics event.
                    AppConfig.PurchaseLoggerLocator.logPurchase(getActivity(), SubscriptionProduct.NO_ADS, true, "Upsell Registration");
                    AnalyticsEvent.create("AB remove ads").withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider).addParam("button", "Subscribe").send();
                    return;
                } else if ("reserve number".equals(this.purchaseType)) {
                    AppConfig.PurchaseLoggerLocator.logPurchase(getActivity(), SubscriptionProduct.RESERVE_NUMBER, true, "Upsell Registration");
                    AnalyticsEvent.create("AB reserve number").withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider).addParam("button", "Subscribe").send();
                    return;
                } else {
                    return;
                }
            // Same shape as continue_text but logs no purchase, only the "Maybe Later" analytics
            // event.
            case R.id.maybe_later_text:
                getActivity().finish();
                if ("remove ads".equals(this.purchaseType)) {
                    AnalyticsEvent.create("AB remove ads").withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider).addParam("button", "Maybe Later").send();
                    return;
                } else if ("reserve number".equals(this.purchaseType)) {
                    AnalyticsEvent.create("AB reserve number").withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider).addParam("button", "Maybe Later").send();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
