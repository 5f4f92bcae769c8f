/*
 * Maps the controller's audio output ordinals to case numbers once at class load, HEADSET to 1 and
 * SPEAKER to 2; an entry whose constant is missing at run time stays 0.
 */
package app.core;

import com.galvidex.textfree.call.util.VoicemailController;

public class VoicemailControllerSwitchMap {
    public static final int[] $SwitchMap$com$pinger$textfree$call$util$VoicemailController$if_ = new int[VoicemailController.AudioOutput.values().length];

    static {
        try {
            $SwitchMap$com$pinger$textfree$call$util$VoicemailController$if_[VoicemailController.AudioOutput.HEADSET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$VoicemailController$if_[VoicemailController.AudioOutput.SPEAKER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
