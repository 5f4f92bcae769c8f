// Stand-in for Braze/Appboy's com.appboy.IAppboyNotificationFactory (builds the notification for a push).
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.XmlAppConfigurationProvider;

public interface IAppboyNotificationFactory {

    Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context,
            Bundle notificationExtras, Bundle appboyExtras);
}
