/*
 * Handles actions from Appboy custom HTML in-app messages. Close, custom-event and other-URL
 * actions log the URL and, when the extras carry an adjustTrackToken, report it to Adjust
 * tracking. The latter two also hide the message currently shown, and the close action also sends
 * an Appboy analytics event.
 */
package app.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.appboy.models.IInAppMessage;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListener;

import java.util.logging.Level;

public class AppboyHtmlActionListener implements IHtmlInAppMessageActionListener {
    @Override
    public void onCloseClicked(IInAppMessage inAppMessage, String url, Bundle bundle) {
        handleActionBundle(url, bundle);
        AnalyticsEvent.create("Custom HTML close button clicked").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
    }

    @Override
    public boolean onNewsfeedClicked(IInAppMessage inAppMessage, String url, Bundle bundle) {
        // Returning true tells Appboy the newsfeed click is handled, so its default newsfeed
        // action is skipped.
        return true;
    }

    @Override
    public boolean onCustomEventFired(IInAppMessage inAppMessage, String url, Bundle bundle) {
        handleActionBundle(url, bundle);
        AppboyInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false);
        // Returning false leaves Appboy's default handling of the action in place after the
        // message is hidden.
        return false;
    }

    @Override
    public boolean onOtherUrlAction(IInAppMessage inAppMessage, String url, Bundle bundle) {
        handleActionBundle(url, bundle);
        AppboyInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false);
        return false;
    }

    private void handleActionBundle(String url, Bundle actionExtras) {
        AppLogger.getInstance().log(Level.INFO, "PingerCustomAppboyHtmlIAMActionListener url = " + url);
        // A null bundle, or a missing or empty token, skips tracking, and only the URL is logged.
        if (actionExtras != null) {
            String token = actionExtras.getString("adjustTrackToken");
            if (!TextUtils.isEmpty(token)) {
                AnalyticsHelper.AdjustEvents.trackEvent(token);
            }
        }
    }
}
