/*
 * Fills the two SKU-to-event maps inherited from PurchaseEventsLogger. Keys are subscription SKUs
 * read from string resources. Values are fixed Facebook event names, or Adjust event tokens that
 * are also read from resources.
 */
package com.galvidex.textfree.call.events;

import android.content.Context;

import com.galvidex.common.logger.PurchaseEventsLogger;
import com.galvidex.ppa.R;

import app.core.ComponentAnnotation;

@ComponentAnnotation
public class TextfreePurchaseEventsLogger extends PurchaseEventsLogger {

    @Override
    protected void initializeFacebookEventsMap(Context context) {
        facebookEventsHashMap.put(context.getString(R.string.subscription_sku_reserve_number_v1), "subscribe_reservenumber_monthly");
        facebookEventsHashMap.put(context.getString(R.string.subscription_sku_no_ads_v1), "subscribe_noads_monthly");
        facebookEventsHashMap.put(context.getString(R.string.subscription_sku_voicemail_to_text_v1), "subscribe_vmailtranscription_mo");
        // The yearly reserve-number SKU has a Facebook entry only; the Adjust map below gets three
        // entries.
        facebookEventsHashMap.put(context.getString(R.string.subscription_sku_reserve_number_yearly_v1), "subscribe_reservenumber_yearly");
    }

    @Override
    protected void initializeAdjustEventsMap(Context context) {
        // Both key and value come from resources, so the mapping depends on the strings of the
        // build.
        adjustEventsHashMap.put(context.getString(R.string.subscription_sku_reserve_number_v1), context.getString(R.string.subscribe_reserve_number));
        adjustEventsHashMap.put(context.getString(R.string.subscription_sku_no_ads_v1), context.getString(R.string.subscribe_no_ads));
        adjustEventsHashMap.put(context.getString(R.string.subscription_sku_voicemail_to_text_v1), context.getString(R.string.subscribe_vmailtranscription));
    }
}
