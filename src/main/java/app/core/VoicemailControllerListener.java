/*
 * On a successful response, ignores the payload and posts a VoicemailWebRunnable to the
 * controller's handler, so playback starts on that handler's thread instead of the callback's.
 */
package app.core;

import com.galvidex.textfree.call.util.VoicemailController;

/**
 * HTTP call complete listener
 */
public class VoicemailControllerListener implements Response.Listener<Object> {

    final VoicemailController controller;

    public VoicemailControllerListener(VoicemailController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(Object response, VolleyRequest request) {
        VoicemailController.getHandler(controller).post(new VoicemailWebRunnable(this));
    }

}
