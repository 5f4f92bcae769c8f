// Stand-in for Braze/Appboy's com.appboy.ui.inappmessage.AppboyInAppMessageManager: keeps the app's listeners; no message ever arrives.
package com.appboy.ui.inappmessage;

import com.appboy.ui.inappmessage.listeners.IHtmlInAppMessageActionListener;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

public class AppboyInAppMessageManager {
    private static final AppboyInAppMessageManager INSTANCE = new AppboyInAppMessageManager();

    private IInAppMessageManagerListener inAppMessageManagerListener;
    private IHtmlInAppMessageActionListener htmlInAppMessageActionListener;

    public static AppboyInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        inAppMessageManagerListener = listener;
    }

    public void setCustomHtmlInAppMessageActionListener(IHtmlInAppMessageActionListener listener) {
        htmlInAppMessageActionListener = listener;
    }

    /** No message is ever shown, so there is none to hide. */
    public void hideCurrentlyDisplayingInAppMessage(boolean animate) {
    }
}
