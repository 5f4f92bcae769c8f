/*
 * Holds a table from TFDeepLink ordinals to case numbers 1 to 7, filled once when the class loads,
 * so code can switch on those numbers for seven deep-link kinds. Entries for constants not listed
 * stay 0.
 */
package app.core;

import com.galvidex.textfree.call.util.TFDeepLink;

public class TFDeepLinkSwitchMap {
    /**
     * Sized from the enum at class load; indexing by ordinal keeps the table correct if the
     * constants are reordered.
     */
    public static final int[] $SwitchMap$com$pinger$textfree$call$util$TFDeepLink = new int[TFDeepLink.values().length];

    static {
        // Each entry is guarded separately: if a constant does not exist at run time, the
        // NoSuchFieldError is swallowed and only that entry stays 0.
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.NO_ADS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.RESERVE_NUMBER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.VOICEMAIL_TRANSCRIPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.NO_ADS_DIRECT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.RESERVE_NUMBER_DIRECT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.VOICEMAIL_TRANSCRIPTION_IAP_DIRECT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pinger$textfree$call$util$TFDeepLink[TFDeepLink.OPEN_NUMBER_MANAGEMENT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
