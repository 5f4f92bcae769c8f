/*
 * Posts and removes one notification, with id 4 shared by the two methods: canUseInstantReply
 * builds a notification from two string resources whose tap opens TfAssignNumber, and
 * acquireWakeLock cancels whatever is posted under id 4.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.TfAssignNumber;
import com.galvidex.textfree.call.app.TFApplication;

public class AssignNumberNotifier extends PingerNotificationManager {
    public static void canUseInstantReply() {
        Context context = TFApplication.getTFApplication().getApplicationContext();
        Intent i = new Intent(context, TfAssignNumber.class);
        // With CLEAR_TOP, a tap while TfAssignNumber is already in the task closes the activities
        // above it rather than stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 1036, i, 0);

        String title = context.getString(R.string.assign_number_expired_title);
        String text = context.getString(R.string.assign_number_expired);
        NotificationCompat.Builder n = buildNotification(title, text, contentIntent);
        postNotification(n, 4);
    }

    public static void acquireWakeLock() {
        cancelNotificationById(4);
    }
}
