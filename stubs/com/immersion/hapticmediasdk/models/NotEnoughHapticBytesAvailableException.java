// Stand-in for Immersion's com.immersion.hapticmediasdk.models.NotEnoughHapticBytesAvailableException (haptic data not downloaded far enough yet).
package com.immersion.hapticmediasdk.models;

public class NotEnoughHapticBytesAvailableException extends Exception {

    public NotEnoughHapticBytesAvailableException(String message) {
        super(message);
    }
}
