/*
 * Static helpers that turn off the lock screen through the platform KeyguardManager and turn it
 * back on later. The manager is fetched lazily from the given context. Every method is
 * synchronized on the class, so the shared lock and manager fields change under one monitor. A
 * lock is taken only while the keyguard is in restricted input mode and no lock is already held,
 * and reenableKeyguard releases it and clears the field.
 */
package app.core;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtils {

    private static KeyguardManager.KeyguardLock keyguardLock = null;
    private static KeyguardManager keyguardManager = null;

    public synchronized static void ensureManager(Context context) {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    /**
     * Requests to disable the keyguard lock.
     */
    synchronized public static void disableKeyguard(Context context) {
        ensureManager(context);
        // A held lock makes repeated disable calls do nothing until reenableKeyguard clears it.
        if (keyguardLock == null && keyguardManager.inKeyguardRestrictedInputMode()) {
            keyguardLock = keyguardManager.newKeyguardLock("pinger");
            keyguardLock.disableKeyguard();
        }
    }

    /**
     * Reenables the keyguard if we disabled it.
     */
    synchronized public static void reenableKeyguard() {
        // Nothing happens unless this class took a lock earlier.
        if (keyguardManager != null && keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    /**
     * Checks to see if the keyguard is locked.
     */
    synchronized public static boolean isKeyguardLocked(Context context) {
        // The manager is created on demand, so this works even before any disable call.
        if (keyguardManager == null) {
            ensureManager(context);
        }

        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
