package tv.melsadex.teadsevent;

import android.content.Context;
import android.content.Intent;

import app.core.Event;
import app.core.EventStorage;
import app.core.SdkLog;
import tv.melsadex.teadsevent.service.EventService;

/**
 * Entry point of the tracking module: stores each event, then starts {@link EventService} to send
 * it. Events that can't be sent stay stored and are retried by the service.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void sendEvent(Context context, Event event) {
        long eventId;
        try {
            eventId = EventStorage.getInstance(context).insert(event);
        } catch (tv.melsadex.teadsevent.a.c.a e) {
            SdkLog.warning("AdManager", "Unable to store event " + event.getUrl());
            return;
        }
        Intent intent = new Intent(context, EventService.class);
        intent.putExtra("event_id", eventId);
        context.startService(intent);
    }
}
