/*
 * When a voicemail request fails, resets the controller, then posts one of two events and sends an
 * analytics error. Which event and error type are used depends on whether the device is offline.
 */
package app.core;

import com.android.volley.VolleyError;
import com.galvidex.textfree.call.util.VoicemailController;

/**
 * Listener for error responses
 */
public class VoicemailErrorListener implements Response.ErrorListener {

    final VoicemailController controller;

    public VoicemailErrorListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        controller.reset();
        if (!AppConfig.Connectivity.isConnected()) {
            EventBus.getInstance().post(2151);
            AnalyticsEvent.create("voicemail error").forKey(AnalyticsEvent.AnalyticsEventKey.FB).addAttribute("type", "no internet connection").send();
        } else {
            EventBus.getInstance().post(2204);
            // Online failures are tagged with the error's class name, such as TimeoutError, which
            // keeps them apart from the no-connection case.
            AnalyticsEvent.create("voicemail error").forKey(AnalyticsEvent.AnalyticsEventKey.FB).addAttribute("type", error.getClass().getSimpleName()).send();
        }
    }

}
