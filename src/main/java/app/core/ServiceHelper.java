/*
 * Opens a support screen after a press-and-hold on a view, and turns an implicit service intent
 * into an explicit one. The touch listener schedules a SupportTimerTask on ACTION_DOWN and keeps
 * it in the view's tag; ACTION_UP or ACTION_CANCEL cancels it. A logged-out user must therefore
 * hold for five seconds, while a logged-in user's task is scheduled with no delay. The task opens
 * the Support activity for logged-in users and SupportLogin otherwise.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;

import com.galvidex.textfree.call.activities.SupportLogin;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.TimerTask;

/**
 *
 * Helper class that contains helper methods for the support screen and android service operations
 *
 */
public class ServiceHelper {

    private static class SupportTouchListener implements View.OnTouchListener {

        private Activity activity;

        private SupportTouchListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SupportTimerTask task = new SupportTimerTask(activity);
                    v.setTag(task);
                    // Example: when logged out, releasing after 3 s cancels the task before it
                    // runs, while holding for 5 s opens the login screen.
                    long delay = TFApplication.getTFApplication().isLoggedIn() ? 0L : 5000L;
                    TimerHolder.getTimer().schedule(task, delay);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    SupportTimerTask currentTask = (SupportTimerTask) v.getTag();
                    currentTask.cancel();
                    v.setTag(null);
                    break;
            }
            // Always consumes the event, so the view's own touch handling, such as clicks, does
            // not run.
            return true;
        }
    }

    public static void attachSupportTouchListener(TFActivity activity, View view) {
        DebugChecksBase.checkState(
                BuildFlags.DEBUG && view != null,
                "View cannot be null");
        // The listener keeps the activity so the timer task can start the support screen from it.
        view.setOnTouchListener(new SupportTouchListener(activity));
    }

    /**
     * inner class to provide deferred opening of the support activity
     */

    private static class SupportTimerTask extends TimerTask {
        private Context context;

        SupportTimerTask(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public void run() {
            try {
                TFApplication application = TFApplication.getTFApplication();
                Intent intent;
                if (application.isLoggedIn()) {
                    // The Support activity is loaded by class name at run time and receives
                    // userType 1.
                    Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName("com.galvidex.textfree.call.activities.Support");
                    intent = new Intent(context, clazz);
                    intent.putExtra("userType", 1);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, SupportLogin.class);
                    context.startActivity(intent);
                }
            } catch (Throwable e) {
                // Any failure, checked or not, is rethrown unchanged on the timer thread.
                throw SupportTimerTask.<RuntimeException>rethrowUnchecked(e);
            }
        }

        // rethrows the original throwable without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Returns a copy of the intent pointed at the service the package manager resolves for it, or
     * null when none resolves.
     */
    public static Intent resolveServiceIntent(Context context, Intent intent) {
        ResolveInfo resInfo = context.getPackageManager().resolveService(intent, 0);
        if (resInfo == null) {
            return null;
        }
        String className = resInfo.serviceInfo.name;
        String packageName = resInfo.serviceInfo.packageName;
        ComponentName component = new ComponentName(packageName, className);

        Intent ret = new Intent(intent);
        ret.setComponent(component);

        return ret;
    }
}
