package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import app.core.VoiceFeedbackRequest.CallQuality;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallStatsManager implements RequestCallback {

    private static CallStatsManager instance;
    // Stats to log together with the next feedback submission
    private CallStatisticsSnapshot pendingSnapshot;
    // Last feedback request; its body is saved if it fails
    private VoiceFeedbackRequest pendingRequest;

    private CallStatsManager() {
        EventBus.getInstance().register(2110, this, -1);
        EventBus.getInstance().register(1049, this, -1);
    }

    public static CallStatsManager getInstance() {
        if (instance == null) {
            instance = new CallStatsManager();
            instance.resendSavedStats();
        }

        return instance;
    }

    /**
     * Sends the call feedback and, if a snapshot is pending, logs it together with the given quality.
     */
    public void submitCallStats(CallQuality resolution, String[] issues, String freeText, String callData) {
        pendingRequest = new VoiceFeedbackRequest(freeText, resolution, issues, callData);
        pendingRequest.startWithListener(this);
        if (pendingSnapshot != null) {
            new CallLogRequest(pendingSnapshot, resolution).enqueue();
            pendingSnapshot = null;
        }
    }

    private void resendSavedStats() {
        if (AppConfig.features.isEnabled()) {
            // Check for resend callstats
            final String voiceFeedback = Preferences.CallStats.getSavedVoiceFeedback();
            if (!TextUtils.isEmpty(voiceFeedback)) {
                new VoiceFeedbackRequest(voiceFeedback).startWithListener(this);
            }
        }
    }

    // Messaging callbacks
    @Override
    public void onRequestCompleted(Request requestBase, Message msg) {
        if (msg.what == 2110) {
            if (((VoiceFeedbackRequest) requestBase).hasRawJson()) {
                // Only clear stats on success
                if (!MessageDescriptions.isError(msg)) {
                    Preferences.CallStats.setSavedVoiceFeedback("");
                }
            } else { // Save call stats if the request was not resending saved data and it failed
                if (MessageDescriptions.isError(msg)) {
                    try {
                        JSONObject json = pendingRequest.getPayload();
                        if (!(json instanceof JSONObject)) {
                            Preferences.CallStats.setSavedVoiceFeedback(json.toString());
                        } else {
                            final String jsonString = JSONObjectInstrumentation.toString(json);
                            Preferences.CallStats.setSavedVoiceFeedback(jsonString);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }
        } else if (msg.what == 1049) {
            resendSavedStats();
        }
    }

    public void setPendingSnapshot(CallStatisticsSnapshot snapshot) {
        pendingSnapshot = snapshot;
    }
}
