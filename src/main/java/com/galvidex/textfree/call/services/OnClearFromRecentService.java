package com.galvidex.textfree.call.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvidex.textfree.call.voice.managers.VoiceManager;

import app.core.AppLogger;

/**
 * Started, never bound (onBind returns null), so that onTaskRemoved fires when the user swipes the
 * app out of recents. At that point it marks the voice manager disconnected and stops itself. The
 * other lifecycle callbacks only log.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.getInstance().info("OnClearFromRecentService: onStartCommand()");
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.getInstance().info("OnClearFromRecentService: onDestroy()");

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.getInstance().info("OnClearFromRecentService: onTaskRemoved()");
        onApplicationKilled();
        // stopSelf follows the disconnect so the service ends together with the task.
        stopSelf();
    }

    /**
     * Disconnects the voice manager when the application is removed from recents.
     */
    private void onApplicationKilled() {
        AppLogger.getInstance().info("OnClearFromRecentService: onApplicationKilled()");

        VoiceManager.getInstance().setConnected(false);
    }
}
