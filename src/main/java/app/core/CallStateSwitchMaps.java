/*
 * Each array is sized by its enum's values() and filled in the static initializer. Ordinals that
 * are not assigned stay 0, and 0 is not one of the case numbers used, so a switch on them hits no
 * case.
 */
package app.core;

import com.galvidex.textfree.call.activities.CallScreen;
import com.galvidex.voice.CallState;

// Ordinal lookup tables for switches over CallState and CallScreen.ScreenMode.
public class CallStateSwitchMaps {
    /**
     * Indexed by CallState.ordinal(): ESTABLISHED gives 1, TERMINATED gives 2, and every other
     * state gives 0.
     */
    public static final int[] $SwitchMap$com$pinger$voice$CallState = new int[CallState.values().length];
    public static final int[] $SwitchMap$com$pinger$textfree$call$activities$CallScreen$ScreenMode;

    static {
        // Each assignment has its own try, so a missing enum constant (NoSuchFieldError) leaves
        // only that entry at 0 while the other entries are still filled.
        try {
            $SwitchMap$com$pinger$voice$CallState[CallState.ESTABLISHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$voice$CallState[CallState.TERMINATED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$pinger$textfree$call$activities$CallScreen$ScreenMode = new int[CallScreen.ScreenMode.values().length];
        try {
            // INCOMING maps to 1, UNINITIALIZED to 2 and ACTIVE_OR_OUTGOING to 3. For example, a
            // lookup at ACTIVE_OR_OUTGOING.ordinal() returns 3.
            $SwitchMap$com$pinger$textfree$call$activities$CallScreen$ScreenMode[CallScreen.ScreenMode.INCOMING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$activities$CallScreen$ScreenMode[CallScreen.ScreenMode.UNINITIALIZED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$activities$CallScreen$ScreenMode[CallScreen.ScreenMode.ACTIVE_OR_OUTGOING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
