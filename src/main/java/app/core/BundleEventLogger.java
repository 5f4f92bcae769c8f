/*
 * Analytics tracker that forwards events to the EventLogger singleton; describe returns null and
 * attach does nothing. An event with no name is dropped. An event with a null or empty bundle is
 * logged once with an empty value. Otherwise each bundle entry becomes one LogEvent, and all of
 * them are sent together in a single batch.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvidex.voice.LogEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BundleEventLogger implements AnalyticsTracker {
    @Override
    public String describe(final AnalyticsKey key) {
        return null;
    }

    @Override
    public void attach(final Context context) {

    }

    @Override
    public void logEvent(final TrackerEvent event) {
        if (event == null || TextUtils.isEmpty(event.getEventName())) {
            return;
        }
        final Bundle bundle = event.getBundle();
        if (bundle == null || bundle.isEmpty()) {
            EventLogger.getInstance().logEvent(event.getEventName(), "");
            return;
        }

        final Set<String> keys = bundle.keySet();
        List<LogEvent> events = new ArrayList<>();
        for (String key : keys) {
            Object value = bundle.get(key);
            // Only the value's string form is recorded, not its key, and each entry is given a
            // count of 1.
            events.add(new LogEvent(event.getEventName(), value.toString(), 1));
        }

        EventLogger.getInstance().logEvents(events);
    }
}
