/*
 * The constructor builds only the locks the device's wake-lock flags ask for, and acquire and
 * release then take or drop all of them together. Each lock is not reference-counted and is
 * checked with isHeld, so repeated acquire or release calls change nothing, and one release drops
 * a lock however often it was acquired. The proximity lock is made only on API 21 or later where
 * that level is supported, and the Wi-Fi lock only when a WifiManager is available. Locks that are
 * not made stay null and are skipped.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

/**
 * Keeps the device ready for a call while one is in progress. The device setting
 * "getWakeLockFlags" says what is held: bit 1 the CPU, bit 4 the proximity screen-off lock, bit 8
 * a high-performance Wi-Fi lock (so the default 9 keeps the CPU and Wi-Fi awake).
 */
public class WakeLock {

    private static final int FLAG_CPU = 1;
    private static final int FLAG_PROXIMITY = 4;
    private static final int FLAG_WIFI = 8;
    private static final String TAG = "PTAPI:CallWakeLock";

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), WakeLock.class.getSimpleName() + " : ");
    /**
     * Null when its flag is off or the device cannot provide it.
     */
    private PowerManager.WakeLock mCpuLock;
    private PowerManager.WakeLock mProximityLock;
    private WifiManager.WifiLock mWifiLock;

    public WakeLock(DeviceSettings deviceSettings, Context context) throws SettingsParseException {
        // Example: flags 13 (1|4|8) request all three locks, while 9 leaves the proximity lock
        // null.
        final int flags = deviceSettings.getWakeLockFlags();
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if ((flags & FLAG_CPU) != 0) {
            mCpuLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mCpuLock.setReferenceCounted(false);
        }
        if ((flags & FLAG_PROXIMITY) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            mProximityLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG + ":proximity");
            mProximityLock.setReferenceCounted(false);
        }
        if ((flags & FLAG_WIFI) != 0) {
            // Taken from the application context because fetching WifiManager from an Activity
            // context can leak that Activity on older Android releases.
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG + ":wifi");
                mWifiLock.setReferenceCounted(false);
            }
        }
    }

    public void acquire() {
        mLogger.log(Level.FINEST, "acquire");
        // Acquires in the order CPU, proximity, Wi-Fi; release uses the same order.
        if (mCpuLock != null && !mCpuLock.isHeld()) {
            mCpuLock.acquire();
        }
        if (mProximityLock != null && !mProximityLock.isHeld()) {
            mProximityLock.acquire();
        }
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    public void release() {
        mLogger.log(Level.FINEST, "release");
        if (mCpuLock != null && mCpuLock.isHeld()) {
            mCpuLock.release();
        }
        if (mProximityLock != null && mProximityLock.isHeld()) {
            mProximityLock.release();
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }
}
