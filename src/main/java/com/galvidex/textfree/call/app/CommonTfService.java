/*
 * Extends the shared Textfree service with a reserved-number timer that is built on first use, and
 * with follow-up work for completed requests. initialize subscribes the service to two event-bus
 * ids. A successful result for either id, and every login, re-checks the remaining minutes, sets
 * VoiceManager's low-minutes flag, and adds or removes the GET_MINUTES info bar. Two other
 * successful result ids call into AssignNumberNotifier instead. Error results get no extra
 * handling here once the base class has processed them.
 */
package com.galvidex.textfree.call.app;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import app.core.AssignNumberNotifier;
import app.core.Request;
import app.core.ClientInfoBarHelper;
import app.core.ComponentAnnotation;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.NetworkReserveService;
import app.core.PreferencesReserveStore;
import app.core.ReserveEventLogger;
import app.core.ReserveNumberTimer;

@ComponentAnnotation
public class CommonTfService extends TFService {

    /**
     * Built on first use by getReservedNumberController and set back to null by
     * cleanupReservedNumberController, so the next call after a cleanup builds a fresh timer with
     * new store, service and logger objects.
     */
    private ReserveNumberTimer reservedNumberController;

    public static CommonTfService getCommonInstance() {
        return (CommonTfService)getTFInstance();
    }

    public ReserveNumberTimer getReservedNumberController() {
        if(reservedNumberController == null) {
            reservedNumberController = new ReserveNumberTimer(
                new PreferencesReserveStore(),
                new NetworkReserveService(),
                new ReserveEventLogger()
            );
        }
        return reservedNumberController;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Subscribes to 1064 and to 2167 (a new balance), the messages that onRequestCompleted
        // answers by refreshing the low-minutes info bar.
        EventBus.getInstance().register(1064, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2167, this, Integer.MIN_VALUE);
    }

    public void cleanupReservedNumberController() {
        reservedNumberController = null;
    }

    @Override
    public boolean isLogged() {
        // A profile whose user id is null or empty counts as logged out.
        return !TextUtils.isEmpty(getProfile().getUserId());
    }

    @Override
    public synchronized void onRequestCompleted(Request req, Message result) {
        // The base handler always runs first, whether or not the result is an error.
        super.onRequestCompleted(req, result);

        if (!MessageDescriptions.isError(result)) {
            switch(result.what) {
                case 1064:
                case 2167:
                    showLowMinutesInfoBar();
                    break;
                case 1024:
                    AssignNumberNotifier.acquireWakeLock();
                    break;
                case 4031:
                    if (PingerApplication.getInstance().isFlavorEnabled()) {
                        AssignNumberNotifier.canUseInstantReply();
                    }
                    break;
            }
        }
    }


    @Override
    protected void onLogin() {
        super.onLogin();
        showLowMinutesInfoBar();
    }

    private void showLowMinutesInfoBar() {
        // The threshold works out to 9 * 60 = 540 and is compared directly with the stored minutes
        // remaining: 539 shows the bar, while 540 or more removes it.
        final int minutesLowThresholdValue = 9; // 9 hours
        /* Low minutes in hours (9 hours) */
        int minutesLowThreshold = minutesLowThresholdValue * 60;

        if(Preferences.phonePrefs.getMinutesRemaining() < minutesLowThreshold) {
            VoiceManager.getInstance().setLowMinutes(true);

            Context context = TFApplication.getTFApplication().getApplicationContext();
            // The bar text is the minutes_remaining_text string, formatted with VoiceManager's
            // minutes-left value through the application context.
            ClientInfoBarHelper.addClientInfoBarAsync(
                    context,
                    ClientInfoBarHelper.InfoBarType.GET_MINUTES,
                    context.getString(R.string.minutes_remaining_text, VoiceManager.getInstance().getMinutesLeft()));

        } else {
            // Deleting by the GET_MINUTES unique id clears any bar added earlier, once the balance
            // is back at or above the threshold.
            VoiceManager.getInstance().setLowMinutes(false);
            ClientInfoBarHelper.deleteClientInfoBarAsync(
                    ClientInfoBarHelper.InfoBarType.GET_MINUTES.getClientUniqueId());
        }
    }
}
