/*
 * Event listener that pulls a URL from an event, reads its referrer query parameter and saves it
 * through ReferrerStore for the given context.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

class ReferrerHandler implements EventStore.Listener {

    private final Context context;

    public ReferrerHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleEvent(Map<String, Object> event) {
        Object url = event.get("gtm.url");
        // Fall back to the "url" entry of a nested "gtm" map.
        if (url == null) {
            Object gtmBlob = event.get("gtm");
            if (gtmBlob != null && gtmBlob instanceof Map) {
                Map gtm = (Map) gtmBlob;
                url = gtm.get("url");
            }
        }
        // Non-string URL values are ignored, so an event with no usable URL or no referrer
        // parameter changes nothing. Example: a URL ending in ?referrer=abc saves abc.
        if (url != null && url instanceof String) {
            String referrer = Uri.parse((String) url).getQueryParameter("referrer");
            if (referrer != null) {
                ReferrerStore.saveReferrer(context, referrer);
            }
        }
    }
}
