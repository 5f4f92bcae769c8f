package com.galvidex.voice.system;

import android.content.Context;
import android.os.PowerManager;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

/**
 * Keeps the device awake during a call, with the PowerManager flags the device settings name.
 */
public class WakeLock {

    private static final String TAG = "PTAPI:CallWakeLock";

    private final PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), WakeLock.class.getSimpleName() + " : ");
    private final PowerManager.WakeLock mWakeLock;

    public WakeLock(DeviceSettings deviceSettings, Context context) throws SettingsParseException {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(deviceSettings.getWakeLockFlags(), TAG);
        mWakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        if (!mWakeLock.isHeld()) {
            mLogger.log(Level.FINEST, "acquire");
            mWakeLock.acquire();
        }
    }

    public void release() {
        if (mWakeLock.isHeld()) {
            mLogger.log(Level.FINEST, "release");
            mWakeLock.release();
        }
    }
}
