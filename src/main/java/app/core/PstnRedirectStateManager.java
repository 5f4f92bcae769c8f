/*
 * Keeps the PSTN redirect state as a bit mask of PstnRedirectState flags in the PSTN_REDIRECT
 * preference, next to the last single state value the server reported. Local changes go through
 * setLocalState. updatePstnState then asks a prioritizer for the predominant state of the whole
 * mask, and enqueues a SetRedirectStateRequest only when that state's server value differs from
 * the stored one. Server replies come back through the event bus to onRequestCompleted, which
 * stores the server value, sets the matching local flag and shows or removes the voicemail info
 * bar. One instance is created lazily and subscribes itself when constructed.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.util.PstnStatePrioritizer;

/**
 * Manager for pstn redirect state change
 */
public class PstnRedirectStateManager implements RequestCallback {

    private static PstnRedirectStateManager instance;

    /**
     * Returns the single instance, creating it on first use, so callers need not call
     * createInstance first.
     */
    public static PstnRedirectStateManager getInstance() {
        StateChecks.checkState(BuildFlags.DEBUG && instance != null, "Instance cannot be null");

        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Creates the instance only if none exists, so repeated calls keep the first instance and its
     * event subscriptions.
     */
    public static void createInstance() {
        StateChecks.checkState(BuildFlags.DEBUG && instance == null, "Instance has to be null");
        if (instance == null) {
            instance = new PstnRedirectStateManager();
        }
    }

    /**
     * Subscribes to both request results handled in onRequestCompleted; since only createInstance
     * constructs the object, each message is subscribed to once.
     */
    private PstnRedirectStateManager() {
        EventBus.getInstance().subscribe(2174, this);
        EventBus.getInstance().subscribe(2173, this);
    }

    /**
     * Updates the local state and sends the predominant state to the server when it differs from the
     * stored server state.
     */
    public synchronized void updatePstnState(PstnRedirectState redirectState, boolean enabled) {
        // setLocalState returns false when the flag already had the requested value, so a no-op
        // change sends nothing.
        final boolean updated = setLocalState(redirectState, enabled);
        AppLogger.getInstance().info("PstnRedirectStateManager: Want to update: " + redirectState + ", updated = " + updated);
        if (updated) {
            final PstnRedirectState newPstnState = getPredominantState();
            StateChecks.checkState(BuildFlags.DEBUG && newPstnState != null, "We could not detect predominant state " + redirectState);
            if (newPstnState != null) {
                boolean needUpdate = false;
                // Compares with the last value the server reported; if the prioritizer picks
                // FORWARD_CALLS_TO_VOICEMAIL (server value 2) and the stored server value is
                // already 2, no request is sent.
                if (newPstnState.getServerState() != Preferences.PSTN_REDIRECT.getServerStateValue()) {
                    needUpdate = true;
                }
                AppLogger.getInstance().info("PstnRedirectStateManager: Got predominant state: " + newPstnState + ", need to update: " + needUpdate);
                if (needUpdate) {
                    sendStateToServer(newPstnState.getServerState());
                }
            }
        }
    }

    public synchronized boolean isStateEnabled(PstnRedirectState pstnRedirectState) {
        return isStateEnabledFor(Preferences.PSTN_REDIRECT.getLocalMask(), pstnRedirectState);
    }

    /**
     * Stores the server value first, then mirrors it into the local mask only in the enabling
     * direction, so other flags already set locally stay set.
     */
    private synchronized void applyServerState(int newState) {
        Preferences.PSTN_REDIRECT.setServerStateValue(newState);
        // An unknown server value gives null, which skips the local update but still reaches the
        // info bar branch below.
        final PstnRedirectState stateToChange = PstnRedirectState.getFromServerState(newState);
        StateChecks.checkState(BuildFlags.DEBUG && stateToChange != null, "Could not retrieve server state " + newState);
        if (stateToChange != null) {
            AppLogger.getInstance().info("PstnRedirectStateManager: Updating SERVER pstn redirect state: " + stateToChange);
            setLocalState(stateToChange, true);
        }

        // Only the forward-to-voicemail value (2) shows the info bar; every other value, known or
        // not, deletes it by its unique id.
        if (newState == PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL.getServerState()) {
            ClientInfoBarHelper.addClientInfoBarAsync(TFApplication.getTFApplication().getApplicationContext(), ClientInfoBarHelper.InfoBarType.CALLS_TO_VOICEMAIL, TFApplication.getTFApplication().getApplicationContext().getString(R.string.send_calls_to_voicemail));
        } else {
            ClientInfoBarHelper.deleteClientInfoBarAsync(ClientInfoBarHelper.InfoBarType.CALLS_TO_VOICEMAIL.getClientUniqueId());
        }
    }

    /**
     * Sets or clears one flag bit in the stored mask and reports whether the mask changed. For
     * example, old mask 5 (WIFI_CALLING 4 | PSTN_CALLING 1) with CALL_ANNOUNCEMENT enabled gives 7
     * and true, while disabling CALL_ANNOUNCEMENT on 5 leaves 5 and returns false.
     */
    public synchronized boolean setLocalState(PstnRedirectState redirectState, boolean enabled) {
        final int oldMask = Preferences.PSTN_REDIRECT.getLocalMask();
        int newMask;
        if (enabled) {
            newMask = oldMask | redirectState.getMask();
        } else {
            newMask = oldMask & ~redirectState.getMask();
        }

        // The event post and the save happen only when a bit flipped, so repeated identical calls
        // stay silent.
        if (newMask != oldMask) {
            // Notify that the local state has changed
            EventBus.getInstance().post(4021);
            Preferences.PSTN_REDIRECT.setLocalMask(newMask);
            AppLogger.getInstance().info("PstnRedirectStateManager: Updating LOCAL pstn redirect state: " + redirectState + ", enabled = " + enabled);
            return true;
        }
        return false;
    }

    /**
     * Delegates the choice to a prioritizer looked up by resource key; returns null when none is
     * registered, and in that case updatePstnState sends nothing.
     */
    private synchronized PstnRedirectState getPredominantState() {
        final int currentMask = Preferences.PSTN_REDIRECT.getLocalMask();
        final PstnStatePrioritizer pstnStatePrioritizer = (PstnStatePrioritizer) AppConfig.PurchaseLoggerLocator.lookup(R.string.pstn_state_prioritizer);
        if (pstnStatePrioritizer != null) {
            return pstnStatePrioritizer.getPredominantPstnRedirectState(currentMask);
        } else {
            return null;
        }
    }

    /**
     * The outcome arrives later through onRequestCompleted, which then applies the requested state
     * as the server state.
     */
    private void sendStateToServer(int serverState) {
        final SetRedirectStateRequest request = new SetRedirectStateRequest(serverState);
        request.enqueue();
    }

    @Override
    public void onRequestCompleted(final Request request, Message message) {
        // Error messages are ignored, so a failed request leaves the stored server value and the
        // local mask as they were.
        if (!MessageDescriptions.isError(message)) {
            switch (message.what) {
                // On a successful set, the state carried by the request object itself is taken as
                // the new server state.
                case 2174:
                    final SetRedirectStateRequest setPstnRedirectStateRequest = (SetRedirectStateRequest) request;
                    applyServerState(setPstnRedirectStateRequest.getState());
                    break;
                case 2173:
                    // On a successful get, the fetched state is applied first, so the analytics
                    // attribute reports the forward-to-voicemail flag after the update.
                    final GetRedirectStateRequest.RedirectState redirectState = (GetRedirectStateRequest.RedirectState) message.obj;
                    applyServerState(redirectState.getState());
                    AnalyticsEvent.getInstance()
                            .forKey(AnalyticsEvent.AnalyticsEventKey.APPBOY)
                            .addAttribute("Has Forward calls to VM", getInstance().isStateEnabled(PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL))
                            .send();
                    break;
            }
        }
    }

    /**
     * True only when every bit of the state's mask is set; for example, mask 9 contains
     * FORWARD_CALLS_TO_VOICEMAIL (8) but not WIFI_CALLING (4).
     */
    public static boolean isStateEnabledFor(int currentMask, PstnRedirectState stateToCheck) {
        return ((currentMask & stateToCheck.getMask()) == stateToCheck.getMask());
    }

    /**
     * Each state pairs a distinct local bit (8, 4, 2, 1) with a server value (2, 0, 3, 1); the two
     * numberings differ, so lookups must use the right one.
     */
    public enum PstnRedirectState {
        FORWARD_CALLS_TO_VOICEMAIL(8, 2),
        WIFI_CALLING(4, 0),
        CALL_ANNOUNCEMENT(2, 3),
        PSTN_CALLING(1, 1);

        int mask;
        int serverState;

        PstnRedirectState(int mask, int serverState) {
            this.mask = mask;
            this.serverState = serverState;
        }

        public int getMask() {
            return mask;
        }

        public int getServerState() {
            return serverState;
        }

        /**
         * Linear search by server value; returns null for any value no constant uses, such as 5.
         */
        public static PstnRedirectState getFromServerState(int serverState) {
            for (PstnRedirectState pstnState : values()) {
                if (pstnState.getServerState() == serverState) {
                    return pstnState;
                }
            }
            return null;
        }

    }

}
