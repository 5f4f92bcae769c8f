/*
 * Carries out the app's deep-link actions: each TFDeepLink value either opens a purchase flow for
 * a subscription product or opens the number management screen.
 */
package com.galvidex.textfree.call.util;

import android.content.Intent;

import com.galvidex.textfree.call.activities.ChangePingerNumberActivity;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import app.core.AppConfig;
import app.core.ComponentAnnotation;
import app.core.SharedActionTarget;

/**
 * Handler for the flavor-specific app link actions
 */
@ComponentAnnotation
public class TFDeepLinkHandler extends FlavoredLinkHandler {
	@Override
	public boolean handleFlavoredLink(SharedActionTarget action) {
		// Only TFDeepLink actions are handled; any other target returns false.
		if (action instanceof TFDeepLink) {
			TFDeepLink target = (TFDeepLink) action;

			switch (target) {
				case VOICEMAIL_TRANSCRIPTION:
					// Uses the inherited context; the three plain actions pass false and the
					// source label "Deep Link".
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.VOICEMAIL_TO_TEXT, false, "Deep Link");
					return true;

				case NO_ADS:
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.NO_ADS, false, "Deep Link");
					return true;

				case RESERVE_NUMBER:
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.RESERVE_NUMBER, false, "Deep Link");
					return true;

				// The _DIRECT actions differ from the plain ones only in passing true.
				case VOICEMAIL_TRANSCRIPTION_IAP_DIRECT:
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.VOICEMAIL_TO_TEXT, true, "Deep Link");
					return true;

				case NO_ADS_DIRECT:
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.NO_ADS, true, "Deep Link");
					return true;

				case OPEN_NUMBER_MANAGEMENT:
					// Opens the number management screen.
					Intent intent = new Intent(context, ChangePingerNumberActivity.class);
					context.startActivity(intent);

					break;

				case RESERVE_NUMBER_DIRECT:
					AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(context, SubscriptionProduct.RESERVE_NUMBER, true, "Deep Link");
					return true;

				default:
					// nothing
			}
		}

		return false;
	}
}
