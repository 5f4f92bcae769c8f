/*
 * Forwards tracker events to the Adjust SDK. attach fetches the default Adjust instance, and
 * logEvent builds an AdjustEvent named after each event, copies its typed parameters and then
 * tracks it.
 */
package app.core;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;

public class AdjustAnalytics implements AnalyticsTracker{
    private AdjustInstance adjustInstance;

    @Override
    public void attach(Context context) {
        // logEvent uses this instance, so attach must run before any event is logged.
        adjustInstance = Adjust.getDefaultInstance();
    }

    @Override
    public String describe(AnalyticsKey key) {
        // Returns null for every key, because no description is built here.
        return null;
    }

    @Override
    public void logEvent(TrackerEvent event) {
        AdjustEvent adjustEvent = new AdjustEvent(event.getName());

        // Parameters are optional: with a null map, the event is tracked with its name alone.
        if(event.getParameters() != null)
            for(String key : event.getParameters().keySet()) {
                Object parameter = event.getParameters().get(key);

                // Values that are not EventParameter, and types other than callback, partner or
                // revenue, are skipped without error.
                if(parameter instanceof EventParameter)
                    switch (((EventParameter)parameter).getType()) {
                        case "callback":
                            // The value must be a String here and a Double for revenue, or the
                            // cast throws ClassCastException.
                            adjustEvent.addCallbackParameter(key, (String) ((EventParameter) parameter).getValue());
                            break;
                        case "partner":
                            adjustEvent.addPartnerParameter(key, (String) ((EventParameter) parameter).getValue());
                            break;
                        case "revenue":
                            adjustEvent.setRevenue((Double) ((EventParameter) parameter).getValue(), ((EventParameter) parameter).getCurrency());
                            break;
                    }
            }

        adjustInstance.trackEvent(adjustEvent);
    }
}
