/*
 * Lazily creates one MD5 MessageDigest shared as a static field, for subclasses that turn strings
 * into hash bytes.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public abstract class DigesterBase {
    private static MessageDigest sharedDigest = null;
    protected Object lock = new Object();

    protected MessageDigest getDigest() {
        synchronized (lock) {
            if (sharedDigest != null) {
                return sharedDigest;
            }
            // Tries the lookup twice and ignores the failure, so the method returns null if MD5
            // stays unavailable.
            for (int i = 0; i < 2; i++) {
                try {
                    sharedDigest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                }
            }
            return sharedDigest;
        }
    }

    abstract byte[] computeHash(String str);
}
