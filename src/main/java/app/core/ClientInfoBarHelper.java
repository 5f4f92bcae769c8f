/*
 * Describes each client-generated info bar as an enum constant and turns a constant plus caller
 * text into a BsmInfo record that is handed to BsmDao. addClientInfoBar resolves the
 * call-to-action text, builds the action URL from the app scheme and the constant's action core,
 * then passes everything to insertInfoBar, which stamps start and end times. Deletion first clears
 * the stored id in Preferences when it matches, then queues background work. The non-async
 * variants do the work on the caller's thread.
 */
package app.core;

import android.content.Context;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import app.core.AppConfig.ContentValuesHelper;

public class ClientInfoBarHelper {

    /**
     * Constant arguments are, in order: unique id, CTA text resource, action core (a string, or a
     * string resource id resolved by the second constructor), duration, priority; duration comes
     * before priority.
     */
    public enum InfoBarType {
        OTHER_SERVER        ("other_server_client_generated_id",    R.string.cta_text_change,       ActionType.SUPPORT.getText(),                       1000 * 60 * 60 * 24, 2),

        NUMBER_ASSIGNED     ("assign_number_client_generated_id",   R.string.cta_text_copy,         ActionType.COPY_ASSIGNED_NR_TO_CLIPBOARD.getText(), 0, 0),

        NOTIFICATONS_OFF    ("notifications_off_client_generated_id",   R.string.cta_text_settings, ActionType.OPEN_SETTINGS.getText(),                 0, 2),

        CALLS_TO_VOICEMAIL  ("voicemail_on_client_generated_id",   R.string.cta_text_settings,     ActionType.OPEN_SETTINGS.getText(),                 0, 1),

        AUTO_REPLY_ON       ("auto_reply_on_client_generated_id",   R.string.cta_text_autoreply,    ActionType.OPEN_AUTO_REPLY.getText(),               0, 1),

        GET_MINUTES         ("get_minutes_generated_id",        R.string.cta_text_get_more,         ActionType.GET_MINUTES.getText(),                 0, 1),

        SALESFORCE_LOGOUT   ("salesforce_logout_id",        R.string.salesforce_infobar_action_label, R.string.salesforce_infobar,                 0, 1),

        PORTIN_PENDING   ("portin_pending_id",        R.string.more_cta_text, R.string.number_porting_infobar,                 0, 0),

        PORTIN_COMPLETED   ("portin_completed_id",        R.string.more_cta_text, R.string.sideline_conversation_infobar,                 0, 2),

        DATA_OFF   ("data_off_id",        R.string.cta_text_settings, ActionType.DEVICE_SETTINGS.getText(),                 0, 1);
        private final String clientUniqueId;
        private final int ctaTextId;
        private final String ctaUrlCore;
        private final int priority;
        private final int durationMinutes;

        InfoBarType(String clientUniqueId, int ctaTextId, String ctaUrlCore, int durationMinutes, int priority) {
            this.clientUniqueId = clientUniqueId;
            this.durationMinutes = durationMinutes;
            this.ctaTextId = ctaTextId;
            this.ctaUrlCore = ctaUrlCore;
            this.priority = priority;
        }

        /**
         * Resolves the action core through TFApplication.getInstance() while the enum is
         * initialized, so the application instance must be reachable the first time any constant
         * is used.
         */
        InfoBarType(String clientUniqueId, int ctaTextId, int ctaUrlCoreResId, int durationMinutes,
                int priority) {
            this.clientUniqueId = clientUniqueId;
            this.durationMinutes = durationMinutes;
            this.ctaTextId = ctaTextId;
            this.ctaUrlCore = TFApplication.getInstance().getString(ctaUrlCoreResId);
            this.priority = priority;
        }

        public String getClientUniqueId() {
            return clientUniqueId;
        }

        public int getCtaTextId() {
            return ctaTextId;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Linear scan over all constants; an unknown or null id returns null, which callers must
         * handle.
         */
        public static InfoBarType fromClientUniqueId(String clientUniqueId) {
            for (InfoBarType infoBarType : InfoBarType.values()) {
                if (infoBarType.clientUniqueId.equals(clientUniqueId)) {
                    return infoBarType;
                }
            }

            return null;
        }
    }
    
    private static String buildActionUrl(Context context, String actionCore) {
        String scheme = context.getString(R.string.app_scheme);
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(scheme).append("://").append("www.app.example")
                .append("?action=").append(actionCore);
        return uriBuilder.toString();
    }
    
    private static boolean insertInfoBar(String clientUniqueId, String text, String ctaText, 
                String ctaUrl, int priority, int durationMillis) {
        // End time is now plus durationMillis, and the stored duration is in whole minutes by
        // integer division, so 86,400,000 ms gives 1440 and anything under 60,000 gives 0.
        long nowMillis = System.currentTimeMillis();
        BsmInfo info = new BsmInfo(clientUniqueId, text, ctaText, ctaUrl, priority, 
                durationMillis / (1000 * 60), nowMillis, nowMillis + durationMillis);
        return BsmDao.containsInfo(info);
    }
    
    /**
     * Queues an ImageLoadTask carrying the same three arguments on ContentValuesHelper.Background
     * with a label naming the type, and returns without waiting.
     */
    public static void addClientInfoBarAsync(final Context context, final InfoBarType infoBarType,
            final String text) {
        ContentValuesHelper.Background.runAsync(new ImageLoadTask(context, infoBarType, text),
                "addClientInfoBarAsync: " + infoBarType);
    }

    public static void addClientInfoBar(Context context, InfoBarType infoBarType, String text) {
        // A ctaTextId of -1 yields empty CTA text instead of a resource lookup.
        String ctaText = infoBarType.ctaTextId == -1 ? "" : context.getString(infoBarType.ctaTextId);
        String ctaUrl = buildActionUrl(context, infoBarType.ctaUrlCore);
        
        // Id, priority and duration all come from the constant, so only the text varies between
        // calls for one type; the outcome is only logged.
        boolean inserted = insertInfoBar(infoBarType.clientUniqueId, text, ctaText, ctaUrl, 
            infoBarType.priority, infoBarType.durationMinutes);

        AppLogger.getInstance().info("addClientInfoBarAsync" + infoBarType + " inserted? " + inserted);
    }

    public static void deleteClientInfoBarAsync(final String clientInfoBarId) {
        // clientInfoBarId must not be null because equals is called on it; the stored id is
        // cleared at once on the caller's thread, before the queued deletion runs.
        if(clientInfoBarId.equals(Preferences.InfoBar.getStoredClientInfoBarId())) {
            Preferences.InfoBar.clearStoredClientInfoBarId();
        }

        ContentValuesHelper.Background.runAsync(new DeferredStringCall(clientInfoBarId),
                "deleteClientInfoBarAsync: " + clientInfoBarId);
    }
    
    /**
     * Works synchronously by passing the id to BsmDao.notifyUnreadBrand, then logs it.
     */
    public static void deleteClientInfoBar(String clientInfoBarId) {
        BsmDao.notifyUnreadBrand(clientInfoBarId);
        AppLogger.getInstance().info("deleteClientInfoBarAsync" + clientInfoBarId);
    }

}
