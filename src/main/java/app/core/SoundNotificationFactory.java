package app.core;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;
import com.appboy.push.AppboyNotificationFactory;

public class SoundNotificationFactory implements IAppboyNotificationFactory {

    @Override
    public Notification createNotification(XmlAppConfigurationProvider appConfig, Context context, Bundle pushExtras, Bundle appboyExtras) {
        Notification notification = AppboyNotificationFactory.getInstance().createNotification(appConfig, context, pushExtras, appboyExtras);
        // Check the platform version in order to see if we need to set our custom notification properties
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Fall back to the default notification sound if none was set
            if (notification.sound == null) {
                notification.sound = Settings.System.DEFAULT_NOTIFICATION_URI;
            }
        }
        return notification;
    }
}
