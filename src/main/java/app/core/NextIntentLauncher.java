/*
 * Starts the splash screen's next intent. Unless the key_skip_finish extra is true, it posts a
 * FinishTask that runs after 1000 ms. It then clears the splash's next-pending flag.
 */
package app.core;

import android.content.Intent;

import com.galvidex.common.activities.base.Splash;

class NextIntentLauncher implements Runnable {
    final Intent intent;
    final NextIntentTask host;

    NextIntentLauncher(NextIntentTask host, Intent intent) {
        this.host = host;
        this.intent = intent;
    }

    @Override
    public void run() {
        host.splash.startActivity(intent);

        if (!intent.getBooleanExtra("key_skip_finish", false))
            host.splash.handler.postDelayed(new FinishTask(this), 1000);

        AppLogger.getInstance().info("next() Next intent has been extracted. Launch next screen and release flag.");
        Splash.setNextPending(host.splash, false);
    }
}
