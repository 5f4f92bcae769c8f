/*
 * Fills one purchase row for a subscription product with its name, icon and an expiry line.
 * bindProduct asks BillingManager for expiry times and active state, and the reserve number
 * products are combined so both the plain and yearly subscriptions count toward one row. The name,
 * second line and icon come from the PurchaseInfo built by createProductInfo, which subclasses can
 * override.
 */
package com.galvidex.textfree.call.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import app.core.TimeFormatter;
import app.core.BillingManager;
import app.core.PurchaseInfo;

public class SubscriptionProductItemView extends RelativeLayout {
	private TextView nameText;
	private TextView infoText;
	private TextView secondText;
	private ImageView iconView;

	public SubscriptionProductItemView(Context context) {
		this(context, null);
	}

	public SubscriptionProductItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubscriptionProductItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.purchase_item_view, this);
		iconView = (ImageView)findViewById(R.id.purchase_icon);
		nameText = (TextView)findViewById(R.id.purchase_name);
		secondText = (TextView)findViewById(R.id.purchase_second_text);
		infoText = (TextView)findViewById(R.id.purchase_info_text);
	}

	public void bindProduct(SubscriptionProduct subscriptionProduct) {
		// -1 marks no known expiry; yearlyExpiry stays -1 for products outside the reserve number
		// pair, so the max below then reduces to the product's own expiry.
		long subscriptionExpiry = -1L;
		boolean hasSubscription = false;
		boolean hasYearlySubscription = false;

		long yearlyExpiry = -1L;
		switch (subscriptionProduct) {
		case RESERVE_NUMBER:
		case RESERVE_NUMBER_YEARLY:
			subscriptionExpiry = BillingManager.getSubscriptionExpiry(SubscriptionProduct.RESERVE_NUMBER);
			yearlyExpiry = BillingManager.getSubscriptionExpiry(SubscriptionProduct.RESERVE_NUMBER_YEARLY);
			hasSubscription = BillingManager.getInstance().hasActiveSubscription(SubscriptionProduct.RESERVE_NUMBER);
			hasYearlySubscription = BillingManager.getInstance().hasActiveSubscription(SubscriptionProduct.RESERVE_NUMBER_YEARLY);
			break;
		default:
			subscriptionExpiry = BillingManager.getSubscriptionExpiry(subscriptionProduct);
			hasSubscription = BillingManager.getInstance().hasActiveSubscription(subscriptionProduct);
			break;
		}

		// The later of the two expiries is shown. For example, a plain expiry of 1000 and a yearly
		// one of 2000 give 2000, and since 1000 is not greater than 2000 the yearly active flag
		// picks the wording; equal values also use the yearly flag.
		long expiry = Math.max(subscriptionExpiry, yearlyExpiry);
		// Zero or negative means neither subscription reported an expiry, so the line is hidden.
		if (expiry > 0) {
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(formatExpiry(subscriptionExpiry > yearlyExpiry ? hasSubscription : hasYearlySubscription, expiry));
		} else {
			infoText.setVisibility(View.GONE);
		}

		// The token carries the display name, the signature the second line and the state a
		// drawable id; a name is only set when non-empty, so an empty token keeps the layout's
		// text.
		PurchaseInfo purchaseInfo = createProductInfo(subscriptionProduct);
		if (!TextUtils.isEmpty(purchaseInfo.getToken())) {
			nameText.setText(purchaseInfo.getToken());
		}
		if (!TextUtils.isEmpty(purchaseInfo.getSignature())) {
			secondText.setVisibility(View.VISIBLE);
			secondText.setText(purchaseInfo.getSignature());
		} else {
			secondText.setVisibility(View.GONE);
		}

		if (purchaseInfo.getState() > 0) {
			iconView.setImageResource(purchaseInfo.getState());
		}
	}

	/**
	 * Only the plain reserve number, no ads and voicemail to text products get a label and icon;
	 * any other product returns the info as freshly constructed.
	 */
	protected PurchaseInfo createProductInfo(SubscriptionProduct subscriptionProduct) {
		PurchaseInfo info = new PurchaseInfo();
		switch (subscriptionProduct) {
		case RESERVE_NUMBER:
			info.setToken(getResources().getString(R.string.reserve_number));
			info.setState(R.drawable.ic_reserve_number);
			break;

		case NO_ADS:
			info.setToken(getResources().getString(R.string.remove_ads));
			info.setState(R.drawable.ic_remove_ads);
			break;

		case VOICEMAIL_TO_TEXT:
			info.setToken(getResources().getString(R.string.voicemail_to_text));
			info.setState(R.drawable.ic_voice_text);
			break;

		default:
			break;
		}
		return info;
	}

	/**
	 * An active subscription picks the expires_on string and an inactive one renews_on, with the
	 * date formatted as month, day and year.
	 */
	private String formatExpiry(boolean hasSubscription, long expiry) {
		return getContext().getString(hasSubscription ? R.string.expires_on : R.string.renews_on, TimeFormatter.formatMonthDayYear(expiry));
	}
}
