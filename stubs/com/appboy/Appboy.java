// Stand-in for Braze/Appboy's com.appboy.Appboy: keeps the user it is told about, sends nothing.
package com.appboy;

import android.content.Context;

public class Appboy {
    private static Appboy instance;
    private static IAppboyNotificationFactory customNotificationFactory;

    private AppboyUser currentUser = new AppboyUser(null);

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public static void setCustomAppboyNotificationFactory(IAppboyNotificationFactory factory) {
        customNotificationFactory = factory;
    }

    public void changeUser(String userId) {
        currentUser = new AppboyUser(userId);
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    /** Nothing is queued for sending, so there is nothing to flush. */
    public void requestImmediateDataFlush() {
    }
}
