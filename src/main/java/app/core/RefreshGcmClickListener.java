package app.core;

import android.view.View;

import com.galvidex.textfree.call.activities.GCMSupportScreen;

/**
 * Refresh on the push support screen: asks for a new push registration at once.
 */
public class RefreshGcmClickListener implements View.OnClickListener {
    final GCMSupportScreen screen;

    public RefreshGcmClickListener(GCMSupportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        GcmRegistrar.getInstance().remindIfNeeded(true);
    }
}
