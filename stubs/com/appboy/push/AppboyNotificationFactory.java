// Stand-in for Braze/Appboy's default com.appboy.push.AppboyNotificationFactory: builds a plain notification with the app's icon.
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;

public class AppboyNotificationFactory implements IAppboyNotificationFactory {
    private static final AppboyNotificationFactory INSTANCE = new AppboyNotificationFactory();

    public static AppboyNotificationFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context,
            Bundle notificationExtras, Bundle appboyExtras) {
        // Ignores both extras bundles, while Braze's default takes the title and text from the
        // push.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }
}
