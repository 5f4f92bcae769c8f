/*
 * Switches a call screen into active-or-outgoing mode, copies the contact address extra from the
 * details fragment onto the screen's intent, shows the call fragment, and logs the screen. Each
 * step works on the screen passed to the constructor.
 */
package app.core;

import com.galvidex.textfree.call.activities.CallScreen;

public class CallScreenIntentHandler implements Runnable {

    final CallScreen screen;
    final BaseCallDetailsFragment callIntent;

    public CallScreenIntentHandler(CallScreen screen, BaseCallDetailsFragment callIntent) {
        this.screen = screen;
        this.callIntent = callIntent;
    }

    @Override
    public void run() {
        CallScreen.setScreenMode(screen, CallScreen.ScreenMode.ACTIVE_OR_OUTGOING);
        // The extra is written onto the screen's current intent before showCallFragmentFor runs,
        // so the fragment is shown after the intent already carries it.
        callIntent.addContactAddressExtra(screen.getIntent());
        CallScreen.showCallFragmentFor(screen);
        AppConfig.PurchaseLoggerLocator.logCallScreen(screen);
    }

}
