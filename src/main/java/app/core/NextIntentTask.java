package app.core;

import android.app.Activity;
import android.content.Intent;

import com.galvidex.common.activities.base.Splash;

/**
 * Works out the splash's next screen off the main thread, then launches it on the splash's
 * handler.
 */
public class NextIntentTask implements Runnable {
    final Splash splash;
    final Activity activity;

    public NextIntentTask(Splash splash) {
        this.splash = splash;
        this.activity = splash;
    }

    @Override
    public void run() {
        Intent intent = splash.getNextIntent();
        splash.handler.post(new NextIntentLauncher(this, intent));
    }
}
