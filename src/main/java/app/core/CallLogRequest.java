/*
 * Sends the statistics of one finished call to the call-log path as a POST body, optionally with a
 * user-given quality score. getPayload copies the snapshot's counters, jitter figures, network and
 * disposition codes and some device details into flat JSON fields. dispatchResponse sends a reply
 * to the success or the error handler depending on whether the reply has a success key.
 */
package app.core;

import android.os.Build;
import android.os.Message;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import app.core.VoiceFeedbackRequest.CallQuality;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogRequest extends RestApiRequest {

    private CallStatisticsSnapshot snapshot;
    /**
     * Null when the one-argument constructor is used; it decides whether COS is sent.
     */
    private CallQuality quality;

    public CallLogRequest(CallStatisticsSnapshot snapshot) {
        this(snapshot, null);
    }

    public CallLogRequest(CallStatisticsSnapshot snapshot, CallQuality quality) {
        super(2045, "/log/call");
        this.snapshot = snapshot;
        this.quality = quality;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("callId", snapshot.getCallId());
        object.put("codec", snapshot.getCodecUsed());
        object.put("packetSent", snapshot.getTotalPacketsSent());
        object.put("bytesSent", snapshot.getTotalBytesSent());
        object.put("packetReceived", snapshot.getTotalPacketsReceived());
        object.put("bytesReceived", snapshot.getTotalBytesReceived());
        object.put("duration", snapshot.getCallDurationSeconds());
        object.put("network", snapshot.getNetworkType().getValue());
        object.put("avgCallQuality", snapshot.getAverageCallQuality());
        // With no quality supplied, the COS key is left out entirely rather than sent as null.
        if (quality != null) {
            object.put("COS", quality.getScore());
        }
        object.put("averageJitterMsec", snapshot.getAverageJitterMsec());
        object.put("minJitterMsec", snapshot.getMinJitterMsec());
        object.put("maxJitterMsec", snapshot.getMaxJitterMsec());
        object.put("packetsDiscarded", snapshot.getTotalPacketsDiscarded());
        // packetsLost is derived here rather than read from the snapshot: for example, 1000 sent
        // and 940 received gives 60.
        object.put("packetsLost", snapshot.getTotalPacketsSent() - snapshot.getTotalPacketsReceived());
        object.put("callDisposition", snapshot.getCallDisposition().getValue());
        object.put("cpuArchitecture", Build.CPU_ABI);
        object.put("osVersion", Preferences.Device.Info.getOsVersion());
        object.put("device", Preferences.Device.Info.getDeviceName());

        return object;
    }

    @Override
    protected void dispatchResponse(JSONObject json, Message msg) throws JSONException, HandleException {
        final boolean success = json.has("success");
        if (success) {
            handleResult(json, msg);
        } else {
            handleErrorResult(json, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
