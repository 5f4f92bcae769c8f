package com.galvidex.common.logger;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.common.components.AbstractContextAwareComponent;

import java.util.HashMap;
import java.util.Map;

import app.core.Analytics;
import app.core.AnalyticsEvent;
import app.core.AnalyticsHelper;
import app.core.BuildFlags;
import app.core.Logger;

import static app.core.ArgumentChecks.checkArgument;
import static app.core.StateChecks.checkState;

/**
 * This logger holds the purchase event names in two maps
 * The first map matches the PurchaseEvent name key and its corresponding Facebook event name
 * The second matches once again the PurchaseEvent name key with the Adjust event token
 *
 */
public abstract class PurchaseEventsLogger extends AbstractContextAwareComponent {
    /*
     * see class documentation
     */
    protected Map<String, String> facebookEventsHashMap;
    protected Map<String, String> adjustEventsHashMap;

    @Override
    public void initialize(final Context context) {
        super.initialize(context);
        // The maps are created before the subclass hooks run, so each hook can fill its map
        // directly. Calling initialize again replaces both maps.
        this.facebookEventsHashMap = new HashMap<String, String>();
        this.adjustEventsHashMap = new HashMap<String, String>();
        // Order matters only in that both hooks see the same Context; neither map depends on the
        // other.
        initializeFacebookEventsMap(context);
        initializeAdjustEventsMap(context);
    }

    /**
     * Subclasses have to implement this method to initialize
     * the facebookEventsHashMap map, with the keys and the
     * corresponding values needed for the logging.
     *
     * @param context represents the context of the subclass
     */
    protected abstract void initializeFacebookEventsMap(Context context);

    /**
     * Subclasses have to implement this method to initialize
     * the adjustEventsHashMap map, with the keys and the
     * corresponding values needed for the logging.
     *
     * @param context represents the context of the subclass
     */
    protected abstract void initializeAdjustEventsMap(Context context);

    /**
     * Logs the event in Facebook and Adjust analytics by using
     * the facebookEventsHashMap and the adjustEventsHashMap
     *
     * @param eventKey The event key which is used to retrieve
     *                 the corresponding event names from the maps
     */
    public final void logPurchaseEvents(final String eventKey) {
        // In release builds this check does not depend on eventKey or on the maps' contents.
        checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(eventKey) && (facebookEventsHashMap
                != null && adjustEventsHashMap != null), "String is null");
        //log facebook event
        final String facebookEventName = facebookEventsHashMap.get(eventKey);
        // A key with no Facebook entry yields null here. That case is skipped below and does not
        // stop the Adjust event from being tracked.
        checkState(BuildFlags.DEBUG && !TextUtils.isEmpty(facebookEventName), "Event was not found in the map!");
        /*
         * Empty event name is fallback logic -  shouldn't happen.
         */
        if (!TextUtils.isEmpty(facebookEventName)) {
            // The event is tagged with the FB key so the analytics layer routes it to Facebook.
            final AnalyticsEvent analyticsEvent = Analytics.createEvent(facebookEventName)
                    .addKey(Analytics.AnalyticsEventKey.FB, Logger.FB_EVENT_TYPE);
            analyticsEvent.send();
        }
        //log adjust event
        final String adjustEventToken = adjustEventsHashMap.get(eventKey);
        // The Adjust lookup does not depend on the Facebook one. A key may be present in only one
        // of the two maps.
        checkState(BuildFlags.DEBUG && !TextUtils.isEmpty(adjustEventToken), "Event was not found in the map!");
        /*
         * Empty event name is fallback logic -  shouldn't happen.
         */
        if (!TextUtils.isEmpty(adjustEventToken)) {
            AnalyticsHelper.AdjustEvents.trackEvent(adjustEventToken);
        }
    }
}
