/*
 * Collects named events in a process-wide singleton and posts them to the server in batches. Each
 * logEvent or logEvents call stores entries keyed by timestamp and restarts a one-second timer, so
 * a submission happens only after a second passes with no new events. The timer task copies the
 * pending map into an EventSubmitRequest. When the server answers with a success key, exactly
 * those keys are removed, so events logged during the request wait for a later batch. Submission
 * is skipped while the event-logging feature flag is off or an earlier request is still pending.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.voice.LogEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to batch the events to the server.
 */
public class EventLogger {
    private static EventLogger instance;
    private Timer timer;
    private SubmitTask submitTask;
    private EventSubmitRequest request;

    /**
     * Pending events keyed by millisecond timestamp; an entry leaves only when a submit containing
     * it succeeds.
     */
    private Map<Long, EventEntry> events = new ConcurrentHashMap<Long, EventEntry>();

    public synchronized static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    private EventLogger() {
        // The concurrent map is wrapped again in a synchronized view, and all later access goes
        // through that wrapper.
        events = Collections.synchronizedMap(events);
    }

    public void logEvent(String eventName, String subEventName) {
        synchronized (EventLogger.class) {
            addEvent(eventName, subEventName);
            // Restarting on every add debounces sending: events logged 200 ms apart keep pushing
            // the send back until 1000 ms pass with none.
            restartTimer();
        }
    }

    public void logEvents(List<LogEvent> eventList) {
        synchronized (EventLogger.class) {
            for (LogEvent ev : eventList) {
                addEvent(ev.getEventName(), ev.getSubEventName());
            }
            restartTimer();
        }
    }

    /**
     * Cancels the pending task and its Timer thread, then schedules a fresh task on a new Timer
     * 1000 ms out.
     */
    private synchronized void restartTimer() {
        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
            timer.cancel();
            timer = null;
        }
        submitTask = new SubmitTask();
        timer = new Timer();
        timer.schedule(submitTask, 1000);
    }

    private void addEvent(String eventName, String subEventName) {
        EventEntry event = new EventEntry(eventName, subEventName);
        // Events with a null or empty name are dropped without being stored.
        if (!TextUtils.isEmpty(eventName)) {
            long currentTime = System.currentTimeMillis();
            // Events logged within the same millisecond must not overwrite each other
            while (events.containsKey(currentTime)) {
                currentTime++;
            }
            events.put(currentTime, event);
        }
    }

    private void submitEvents() {
        if (AppConfig.featureFlags.isEventLoggingEnabled()) {
            if (events == null || events.size() <= 0    ||
                    (request != null && request.isPending())) {
                AppLogger.getInstance().info("Log Event not called as the events map is empty or null or another request is already in progress");
                return;
            }
            // Snapshot of the map, so events added while the request runs are neither sent in this
            // batch nor removed by its result.
            final Map<Long, EventEntry> temp = new HashMap<Long, EventEntry>();
            temp.putAll(events);
            request = new EventSubmitRequest(temp);
            System.out.println("LOG MANAGER TEST submit ");
            request.enqueue();
        }
    }

    class EventEntry {
        private String eventName;
        private String subEventName;

        EventEntry(String en, String subEN) {
            eventName = en;
            subEventName = subEN;
        }

        public String getEventName() {
            return eventName;
        }

        public String getSubEventName() {
            return subEventName;
        }
    }

    private class SubmitTask extends TimerTask {
        @Override
        public void run() {
            submitEvents();
        }
    }

    private class EventSubmitRequest extends RestApiRequest {
        Map<Long, EventEntry> events;

        public EventSubmitRequest(Map<Long, EventEntry> events) {
            super(2029, "/log/event");
            this.events = events;
        }

        @Override
        protected String getScheme() {
            return "https";
        }

        @Override
        protected int getAuthLevel() {
            return 6;
        }

        @Override
        protected String getRestMethod() {
            return "POST";
        }

        public boolean isAuthRequired() {
            return true;
        }

        @Override
        protected JSONObject getPayload() throws JSONException {
            JSONObject body = new JSONObject();

            JSONArray eventsJSONArray = new JSONArray();

            for (Long key : events.keySet()) {
                EventEntry ee = events.get(key);
                JSONObject jsonObject = new JSONObject();
                eventsJSONArray.put(jsonObject);

                jsonObject.put("eventName", ee.getEventName());
                if (!TextUtils.isEmpty(ee.getSubEventName())) {
                    jsonObject.put("subEventname", ee.getSubEventName());
                }
                // Each entry goes out as its own item with count 1; equal events are not merged.
                jsonObject.put("count", 1);
                AppLogger.getInstance().log(Level.INFO, "Event Logged: " + ee.getEventName() + " / " + ee.getSubEventName() + " / " + 1);
            }

            body.put("events", eventsJSONArray);
            // The udid is read from Preferences when the payload is built, not when the events
            // were logged.
            body.put("udid", Preferences.instance.deviceInfo.getUdid());
            return body;
        }

        @Override
        protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
            // The submitted events were accepted, so drop them from the pending map.
            for (Long key : events.keySet()) {
                EventLogger.this.events.remove(key);
            }
        }

        @Override
        protected void handleError(Throwable e, Message msg) {
            super.handleError(e, msg);
        }

        @Override
        protected void dispatchResponse(JSONObject response, Message msg) throws JSONException, HandleException {
            // Only a response with a "success" key clears the batch. Anything else goes to
            // handleErrorResult, and the events stay in the map.
            if (response.has("success")) {
                handleResult(response, msg);
            } else {
                handleErrorResult(response, msg);
            }
        }
    }

}
