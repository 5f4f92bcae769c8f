package app.core;

import android.content.Context;

/**
 * Gives the tracking module a tracker that sends its events to the SDK's remote log.
 */
public class TrackerProvider {

    private final RemoteLog remoteLog;

    private TrackerProvider(RemoteLog remoteLog) {
        this.remoteLog = remoteLog;
    }

    public static TrackerProvider getTracker(Context context) {
        return new TrackerProvider(RemoteLog.init(context, "https://cdn.melsadex.tv/media/sdk/1.0.2/sumologic.json"));
    }

    public void track(String event, Object... params) {
        remoteLog.logEvent(event, params);
    }
}
