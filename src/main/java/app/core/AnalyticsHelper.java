/*
 * Routes app analytics through static helpers grouped into nested classes: lifecycle and rating
 * events, Appboy user profile updates, Adjust events, metrics buckets, and infobar or purchase
 * labels. Most trackers build an AnalyticsEvent, pick one or more destination keys and call send.
 * Many also mirror the event to Adjust through AdjustEvents, whose event tokens come from string
 * resources. State is shared through Preferences: login, signup and first-launch flags decide
 * which events fire, and some are cleared after firing, so the order of calls decides what gets
 * reported. Appboy calls run only when a boolean resource enables Appboy, and most also require a
 * logged-in user.
 */
package app.core;

import android.text.TextUtils;
import android.util.Pair;

import com.adjust.sdk.AdjustAttribution;
import com.appboy.Appboy;
import com.appboy.enums.Month;
import com.appboy.models.outgoing.AttributionData;
import com.galvidex.common.logger.PurchaseEventsLogger;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.voice.LogEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.core.AnalyticsEvent.AnalyticsEventKey;
import app.core.BsmReportRequest.TrackingEvent;
import app.core.ClientInfoBarHelper.InfoBarType;

public class AnalyticsHelper {

    public static class ErrorLogger {

        /**
         * The message is logged before the exception so it appears ahead of it in the crash log. A
         * null or empty message is skipped, but the exception is logged on every call.
         */
        public static void logError(Throwable e, String message) {
            if (!TextUtils.isEmpty(message)) {
                CrashLog.log(message);
            }
            CrashLog.logException(e);
        }

    }

    /**
     * Flag-gated trackers read the login flags from Preferences and clear one of them after
     * sending, so each fires once for every time its flag is set.
     */
    public static class LifecycleEvents {

        /**
         * Fires only while the login-active flag is set and login is not yet done. Clearing the
         * active flag afterwards means repeat calls send nothing until the flag is set again. The
         * same tracking source goes both to the FB event parameter and to the Adjust partner
         * parameter.
         */
        public static void trackLoginActive() {
            if (Preferences.userStore.loginFlags.isLoginActive() && !Preferences.userStore.loginFlags.isLoginDone()) {
                AnalyticsEvent.create("Login Active")
                        .setKey(AnalyticsEventKey.FB)
                        .addParam("Login Active", getTrackingSource())
                        .send();
                AdjustEvents.trackPartnerEvent(TFApplication.getInstance().getString(R.string.login_active_token), "Login Active", getTrackingSource());
                Preferences.userStore.loginFlags.setLoginActive(false);
            }
        }

        /**
         * Same one-shot pattern as trackLoginActive, driven by the signup-active and signup-done
         * flags instead.
         */
        public static void trackSignupActive() {
            if (Preferences.userStore.loginFlags.isSignupActive() && !Preferences.userStore.loginFlags.isSignupDone()) {
                AnalyticsEvent.create("Signup Active")
                        .setKey(AnalyticsEventKey.FB)
                        .addParam("Signup Active", getTrackingSource())
                        .send();
                AdjustEvents.trackPartnerEvent(TFApplication.getInstance().getString(R.string.signup_active_token), "Signup Active", getTrackingSource());
                Preferences.userStore.loginFlags.setSignupActive(false);
            }
        }

        /**
         * Needs both the login-done and signup-done flags, and clears only login-done. trackSignup
         * tests the same two flags, so whichever of the two runs first clears a flag the other
         * requires. With both flags set, only the first call sends anything.
         */
        public static void trackLogin() {
            if (Preferences.userStore.loginFlags.isLoginDone() && Preferences.userStore.loginFlags.isSignupDone()) {
                AnalyticsEvent.create("Login")
                        .setKey(AnalyticsEventKey.FB)
                        .addParam("Login", getTrackingSource())
                        .send();
                AdjustEvents.trackPartnerEvent(TFApplication.getInstance().getString(R.string.login_token), "Login", getTrackingSource());
                Preferences.userStore.loginFlags.setLoginDone(false);
            }
        }

        /**
         * Unlike the other lifecycle events, it adds no tracking-source parameter. It goes through
         * AdjustEvents.trackEvent, which attaches only the callback identifiers. Clearing
         * signup-done also keeps a later trackLogin from firing.
         */
        public static void trackSignup() {
            if (Preferences.userStore.loginFlags.isSignupDone() && Preferences.userStore.loginFlags.isLoginDone()) {
                AnalyticsEvent.create("signup")
                        .setKey(AnalyticsEventKey.FB)
                        .send();
                AdjustEvents.trackEvent(TFApplication.getInstance().getString(R.string.signup_token));
                Preferences.userStore.loginFlags.setSignupDone(false);
            }
        }

        /**
         * No flag gates this one: every call sends both the FB event and the Adjust partner event.
         */
        public static void trackUpgrade() {
            AnalyticsEvent.create("Upgrade")
                    .setKey(AnalyticsEventKey.FB)
                    .addParam("Upgrade", getTrackingSource())
                    .send();
            AdjustEvents.trackPartnerEvent(TFApplication.getInstance().getString(R.string.upgrade_token), "Upgrade", getTrackingSource());
        }

        /**
         * No flag guard here; the caller sends it once, when the PIN check is pending.
         */
        public static void trackPinEntered() {
            AnalyticsEvent.create("Pin Entered")
                    .setKey(AnalyticsEventKey.FB)
                    .addParam("Pin Entered", getTrackingSource())
                    .send();
        }

        /**
         * Read fresh on each call, so every event carries whatever source was last saved in the
         * tracking store.
         */
        public static String getTrackingSource() {
            return Preferences.trackingStore.getTrackingSource();
        }

        /**
         * Resolves the purchase logger by resource id through AppConfig.PurchaseLoggerLocator and
         * casts it. It then initializes the logger with the application context on every call,
         * before logging the order id.
         */
        public static void logPurchase(String orderId) {
            PurchaseEventsLogger logger = (PurchaseEventsLogger) AppConfig.PurchaseLoggerLocator.getService(R.string.purchase_logger);
            logger.initialize(TFApplication.getTFApplication().getApplicationContext());
            logger.logPurchaseEvents(orderId);
        }

        /**
         * Does nothing for an empty list or when the free trial is off. Only items in message
         * state 5 that are not excluded by the item's own message-type check are counted. An item
         * with a non-empty media URL sends "MMS", and an item with method 1 sends "Message
         * received"; an item matching both sends both events.
         */
        public static void trackMessages(List<Pair<ConversationItem, Boolean>> items, boolean isFreeTrialOn) {
            if (items.isEmpty()) {
                return;
            }
            if (isFreeTrialOn) {
                for (Pair<ConversationItem, Boolean> item : items) {

                    //TF incoming sms/mms messages
                    if (item.first.getMessageState() == 5 && !item.first.isPingerMessage()) {

                        //incoming MMS
                        if (!TextUtils.isEmpty(item.first.getMediaUrl()) || (item.first.getMethod() != 1 && item.first.getMethod() != 5)) {
                            if (!TextUtils.isEmpty(item.first.getMediaUrl())) {
                                AnalyticsEvent.create("MMS").setKey(AnalyticsEventKey.FB).send();
                            }
                        }

                        //incoming SMS
                        if (item.first.getMethod() == 1) {
                            AnalyticsEvent.create("Message received")
                                    .setKey(AnalyticsEventKey.FB)
                                    .send();

                            // The counter only advances while Appboy is ready, so texts received
                            // before login or with Appboy disabled are not counted.
                            AppboyHelper.incrementCustomEvent("Text received");

                        }
                    }
                }
            }
        }

        /**
         * Builds a readable label from the value. For example, -1 becomes "No Thanks", 1 becomes
         * "1 star" and 4 becomes "4 stars"; 0 also reads "0 star". The raw number is sent
         * separately to FB as "stars" and to Adjust under the rating_key name. A -1 therefore
         * reaches those two destinations as "-1".
         */
        public static void trackRating(int value) {
            String label = value == -1 ? "No Thanks" : value + " " + (value <= 1 ? "star" : "stars");
            AnalyticsEvent.create("Rate app popup1")
                    .setKey(AnalyticsKeys.PRIMARY)
                    .addParam("Rate app popup1", label).send();

            AnalyticsEvent.create("rated")
                    .setKey(AnalyticsEventKey.FB)
                    .addParam("stars", String.valueOf(value)).send();

            AdjustEvents.trackPartnerEvent(TFApplication.getInstance().getString(R.string.rated_token),
                    TFApplication.getTFApplication().getString(R.string.rating_key), String.valueOf(value));
        }
    }

    /**
     * Wraps the Appboy SDK. Calls that touch the current user need isAppboyReady, meaning enabled
     * by resource and logged in. changeUser, changeUser2 and flushData need only isAppboyEnabled,
     * so they can run before login.
     */
    public static final class AppboyHelper {

        public static void syncIfDue() {
            if (isAppboyReady()) {
                long now = System.currentTimeMillis();
                long last = Preferences.trackingStore.getLastSyncTime();

                // sync at most once a day
                if (isAppboyReady() && last >= 0 && Math.abs(now - last) > 86400000L) {
                    new Thread(new ConversationStatsTask(now)).start();
                }
            }
        }

        /**
         * Increments a counter kept in the tracking store under the event name, then logs the new
         * value. Nothing here calls the SDK itself. When Appboy is not ready, the count is simply
         * not kept.
         */
        public static void incrementCustomEvent(String eventName) {
            if (isAppboyReady()) {
                Preferences.trackingStore.incrementCounter(eventName);

                AppLogger.getInstance().info("Appboy Custom Event: NAME=\"" + eventName + "\" incremented to: " + Preferences.trackingStore.getCounter(eventName));
            }
        }

        /**
         * Copies the service profile onto the Appboy current user, then sends an APPBOY-keyed
         * event carrying the app version, auto-reply setting and message-preview setting as
         * attributes. The date of birth is set only when the profile has one.
         */
        public static void updateUserProfile() {
            if (isAppboyReady()) {
                ProfileSettings profile = TFService.getTFInstance().getProfile();
                Long birthday = profile.getBirthDate();
                Appboy ab = getAppboy();

                if (birthday != null) {
                    // The birth date millis are read in the default time zone. For example, a
                    // midnight-UTC value reads as the previous day in zones west of UTC.
                    Calendar dob = GregorianCalendar.getInstance();
                    dob.setTimeInMillis(birthday);
                    ab.getCurrentUser().setDateOfBirth(dob.get(Calendar.YEAR), toMonth(dob), dob.get(Calendar.DAY_OF_MONTH));
                }

                ab.getCurrentUser().setFirstName(profile.getFirstName());
                ab.getCurrentUser().setLastName(profile.getLastName());
                ab.getCurrentUser().setAvatarImageUrl(profile.getProfilePicUrl());
                ab.getCurrentUser().setEmail(profile.getEmail());
                ab.getCurrentUser().setPhoneNumber(profile.getPingerNumber());
                ab.getCurrentUser().setCountry(profile.getCountryCode());


                AnalyticsEvent.createDefault()
                        .setKey(AnalyticsEventKey.APPBOY)
                        .addParam("Current AppVersion", TFApplication.getTFApplication().getVersionName())
                        .addParam("Autoreply", Boolean.valueOf(profile.isOooAutoReply()))
                        .addParam("Show message preview", Boolean.valueOf(Preferences.userStore.settings.isMessagePreviewShown()))
                        .send();
            }

        }

        /**
         * Copies the attribution's network, campaign, ad group and creative onto the current user.
         * When Appboy is not ready, nothing is stored, so attribution arriving before login is
         * dropped here.
         */
        public static void setAttribution(AdjustAttribution ai) {
            if (isAppboyReady()) {
                getAppboy().getCurrentUser().setAttributionData(new AttributionData(ai.network, ai.campaign, ai.adgroup, ai.creative));
            }
        }

        public static void changeUser2(String accountId) {
            if (isAppboyEnabled()) {
                Appboy ab = getAppboy();
                ab.changeUser(accountId);
            }
        }

        /**
         * Fetches the SDK singleton with the application context on every call instead of caching
         * it.
         */
        static Appboy getAppboy() {
            return Appboy.getInstance(TFApplication.getTFApplication().getApplicationContext());
        }

        public static void setFirstName(String firstname) {
            if (isAppboyReady()) {
                getAppboy().getCurrentUser().setFirstName(firstname);
            }
        }

        public static void setLastName(String lastname) {
            if (isAppboyReady()) {
                getAppboy().getCurrentUser().setLastName(lastname);
            }
        }

        /**
         * Maps each Calendar month constant, which runs from 0 for January to 11 for December, to
         * the matching SDK Month. Any other value falls back to January.
         */
        private static final Month toMonth(Calendar dob) {
            final int checkMonth = dob.get(Calendar.MONTH);

            switch (checkMonth) {
                case Calendar.JANUARY:
                    return Month.JANUARY;
                case Calendar.FEBRUARY:
                    return Month.FEBRUARY;
                case Calendar.MARCH:
                    return Month.MARCH;
                case Calendar.APRIL:
                    return Month.APRIL;
                case Calendar.MAY:
                    return Month.MAY;
                case Calendar.JUNE:
                    return Month.JUNE;
                case Calendar.JULY:
                    return Month.JULY;
                case Calendar.AUGUST:
                    return Month.AUGUST;
                case Calendar.SEPTEMBER:
                    return Month.SEPTEMBER;
                case Calendar.OCTOBER:
                    return Month.OCTOBER;
                case Calendar.NOVEMBER:
                    return Month.NOVEMBER;
                case Calendar.DECEMBER:
                    return Month.DECEMBER;
                default:
                    return Month.JANUARY;
            }
        }

        /**
         * The switch comes from the should_use_appboy boolean resource, read on each call, not
         * from a runtime setting.
         */
        private static boolean isAppboyEnabled() {
            return TFApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.should_use_appboy);
        }

        /**
         * Ready additionally requires the service to report a logged-in user.
         */
        private static boolean isAppboyReady() {
            return isAppboyEnabled() && TFService.getTFInstance().isLogged();
        }

        /**
         * Asks the SDK to send its queued data now; this needs Appboy only to be enabled.
         */
        public static void flushData() {
            if (isAppboyEnabled()) {
                getAppboy().requestImmediateDataFlush();
            }
        }

        /**
         * Needs only enabled: the user is switched as part of logging in.
         */
        public static void changeUser(String userId) {
            if (isAppboyEnabled()) {
                getAppboy().changeUser(userId);
            }
        }
    }

    public static class InboxEvents {
        /**
         * Sends an INBOX report with the brand_id resource and the item's backend id, but only
         * when the info is marked for Appboy reporting. Otherwise nothing is sent.
         */
        public static void sendInboxNotification(BsmInfo info) {
            if (info.isReportOnAppBoy()) {
                new BsmReportRequest(TrackingEvent.INBOX, TFApplication.getTFApplication().getString(R.string.brand_id), info.getBackendId()).send();
            }
        }
    }

    /**
     * Sends ADJUST-keyed events named by an event token, with the account id and device UDID as
     * callback parameters. All three track methods share one rule. Both ids go when both are
     * non-empty. When the UDID is empty, only the account id goes, even if it is empty too. When
     * only the account id is empty, only the UDID goes. So every call sends exactly one event.
     */
    public static final class AdjustEvents {

        public static void trackEvent(String eventToken) {
            String udid = Preferences.userStore.deviceInfo.getUdid();
            String accountId = TFService.getTFInstance().getProfile().getUserId();

            if (!TextUtils.isEmpty(udid) && !TextUtils.isEmpty(accountId)) {
                AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                        .addParam("accountID", new EventParameter("callback", accountId))
                        .addParam("UDID", new EventParameter("callback", udid)).send();
            } else {
                if (TextUtils.isEmpty(udid)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("accountID", new EventParameter("callback", accountId)).send();
                } else if (TextUtils.isEmpty(accountId)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("UDID", new EventParameter("callback", udid)).send();
                }
            }


        }

        /**
         * Adds one partner parameter, named by eventName and holding value, on top of the callback
         * ids. For example, trackLogin passes "Login" with the stored tracking source.
         */
        public static void trackPartnerEvent(String eventToken, String eventName, String value) {
            String udid = Preferences.userStore.deviceInfo.getUdid();
            String accountId = TFService.getTFInstance().getProfile().getUserId();

            if (!TextUtils.isEmpty(udid) && !TextUtils.isEmpty(accountId)) {
                AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                        .addParam("accountID", new EventParameter("callback", accountId))
                        .addParam("UDID", new EventParameter("callback", udid))
                        .addParam(eventName, new EventParameter("partner", value)).send();
            } else {
                if (TextUtils.isEmpty(udid)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("accountID", new EventParameter("callback", accountId))
                            .addParam(eventName, new EventParameter("partner", value)).send();
                } else if (TextUtils.isEmpty(accountId)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("UDID", new EventParameter("callback", udid))
                            .addParam(eventName, new EventParameter("partner", value)).send();
                }
            }

        }

        /**
         * Adds a "Value" revenue parameter in USD alongside the callback ids.
         */
        public static void trackRevenueEvent(String eventToken, Double value) {
            String udid = Preferences.userStore.deviceInfo.getUdid();
            String accountId = TFService.getTFInstance().getProfile().getUserId();

            if (!TextUtils.isEmpty(udid) && !TextUtils.isEmpty(accountId)) {
                AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                        .addParam("accountID", new EventParameter("callback", accountId))
                        .addParam("UDID", new EventParameter("callback", udid))
                        .addParam("Value", new EventParameter("revenue", value, "USD")).send();
            } else {
                if (TextUtils.isEmpty(udid)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("accountID", new EventParameter("callback", accountId))
                            .addParam("Value", new EventParameter("revenue", value, "USD")).send();
                } else if (TextUtils.isEmpty(accountId)) {
                    AnalyticsEvent.create(eventToken).setKey(AnalyticsEventKey.ADJUST)
                            .addParam("UDID", new EventParameter("callback", udid))
                            .addParam("Value", new EventParameter("revenue", value, "USD")).send();
                }
            }

        }

        /**
         * The login-user flag is checked before the signup-user flag. If neither is set, no event
         * is sent.
         */
        public static void trackLoginCall() {
            if (Preferences.userStore.loginFlags.isLoginUser()) {
                trackEvent(TFApplication.getInstance().getString(R.string.login_call_token));
            } else if (Preferences.userStore.loginFlags.isSignupUser()) {
                trackEvent(TFApplication.getInstance().getString(R.string.signup_call_token));
            }
        }

        /**
         * Sends a 0.004 USD revenue event with the login or signup message token, choosing between
         * them in the same order as trackLoginCall.
         */
        public static void trackLoginMessage() {

            if (Preferences.userStore.loginFlags.isLoginUser()) {
                trackRevenueEvent(TFApplication.getInstance().getString(R.string.login_msg_token), 0.004D);
            } else if (Preferences.userStore.loginFlags.isSignupUser()) {
                AdjustEvents.trackRevenueEvent(TFApplication.getInstance().getString(R.string.signup_msg_token), 0.004D);
            }
        }

        /**
         * Always sends the iap1 and subscribe events, then at most one of the login or signup IAP
         * events. One purchase therefore produces two or three Adjust events.
         */
        public static void trackIapEvents() {
            trackEvent(TFApplication.getInstance().getString(R.string.iap1_token));
            trackEvent(TFApplication.getInstance().getString(R.string.subscribe_token));

            if (Preferences.userStore.loginFlags.isLoginUser()) {
                trackEvent(TFApplication.getInstance().getResources().getString(R.string.login_iap1_token));
            } else if (Preferences.userStore.loginFlags.isSignupUser()) {
                trackEvent(TFApplication.getInstance().getResources().getString(R.string.signup_iap1_token));
            }
        }

    }

    public static final class MetricsEvents {
        /**
         * Logs the list size, or "NULL" for a null list, then hands the same list to EventLogger.
         */
        public static void logMetrics(List<LogEvent> events) {
            AppLogger.getInstance().info("Metrics logging list of size : (" + (events != null ? events.size() : "NULL") + ")");
            EventLogger.getInstance().logEvents(events);
        }

        /**
         * While neither first-launch flag is set, it sends the first-launch event. The label comes
         * from each argument OR-ed with its stored call flag; for example, hasIncoming false with
         * stored incoming true and hasOutgoing true gives "incoming and outgoing". This method
         * sets neither first-launch flag. Once one of them is set, the arguments are only saved
         * over the stored call flags.
         */
        public static void trackFirstLaunch(boolean hasIncoming, boolean hasOutgoing) {

            if (!Preferences.userStore.firstLaunchFlags.isFirstLaunchRecorded() &&
                    !Preferences.userStore.firstLaunchFlags.isFirstLaunchFlagged()) {
                boolean hasIn = hasIncoming || Preferences.userStore.firstLaunchFlags.hasIncomingCalls();
                boolean hasOut = hasOutgoing || Preferences.userStore.firstLaunchFlags.hasOutgoingCalls();

                if (hasIn && hasOut) {
                    AnalyticsEvent.create("REG0: First App Launch")
                            .setKey(AnalyticsKeys.PRIMARY)
                            .addParam("REG0: First App Launch", "incoming and outgoing")
                            .send();
                } else if (hasIn) {
                    AnalyticsEvent.create("REG0: First App Launch")
                            .setKey(AnalyticsKeys.PRIMARY)
                            .addParam("REG0: First App Launch", "incoming").send();
                } else if (hasOut) {
                    AnalyticsEvent.create("REG0: First App Launch")
                            .setKey(AnalyticsKeys.PRIMARY)
                            .addParam("REG0: First App Launch", "outgoing").send();
                } else {
                    AnalyticsEvent.create("REG0: First App Launch")
                            .setKey(AnalyticsKeys.PRIMARY)
                            .addParam("REG0: First App Launch", "no communications").send();
                }
            } else {
                Preferences.userStore.firstLaunchFlags.setIncomingCalls(hasIncoming);
                Preferences.userStore.firstLaunchFlags.setOutgoingCalls(hasOutgoing);
            }

        }

        /**
         * Each bucket includes its upper bound. For example, 50 gives "1-50", 51 gives "51-100"
         * and 150 gives "101-200". Zero and negative sizes also land in "1-50", and anything above
         * 2000 lands in "Over 2000".
         */
        public static String getSizeBucket(int size) {
            if (size <= 50) {
                return "1-50";
            } else if (size > 50 && size <= 100) {
                return "51-100";
            } else if (size > 100 && size <= 200) {
                return "101-200";
            } else if (size > 200 && size <= 300) {
                return "201-300";
            } else if (size > 300 && size <= 400) {
                return "301-400";
            } else if (size > 400 && size <= 500) {
                return "401-500";
            } else if (size > 500 && size <= 1000) {
                return "501-1000";
            } else if (size > 1000 && size <= 2000) {
                return "1001-2000";
            } else {
                return "Over 2000";
            }
        }

        /**
         * Picks the follow-up event by star band: 2 or fewer (including 0 and negative values), 3
         * to 4, or exactly 5. Values above 5 send nothing.
         */
        public static void trackRatingFollowupNoThanks(int stars) {
            boolean isBadStars = stars <= 2;
            boolean isOkStars = stars > 2 && stars <= 4;
            boolean isGoodStars = stars == 5;

            if (isBadStars) {
                AnalyticsEvent.create("Rate app - 1-2 star followup")
                        .setKey(AnalyticsKeys.PRIMARY)
                        .addParam("Rate app - 1-2 star followup", "No Thanks")
                        .send();
            } else if (isOkStars) {
                AnalyticsEvent.create("Rate app - 3-4 star followup")
                        .setKey(AnalyticsKeys.PRIMARY)
                        .addParam("Rate app - 3-4 star followup", "No Thanks")
                        .send();
            } else if (isGoodStars) {
                AnalyticsEvent.create("Rate app - 5 star followup")
                        .setKey(AnalyticsKeys.PRIMARY)
                        .addParam("Rate app - 5 star followup", "No Thanks")
                        .send();
            }
        }

        /**
         * Uses the same bands as trackRatingFollowupNoThanks, but the parameter names the button
         * pressed. That is "Contact Support" for 2 stars or fewer, "Send Feedback" for 3 or 4, and
         * "Rate App" for 5. Values above 5 send nothing.
         */
        public static void trackRatingFollowup(int stars) {

            if (stars <= 4) {

                boolean isBadStars = stars <= 2;

                String event = isBadStars ? "Rate app - 1-2 star followup" : "Rate app - 3-4 star followup";
                String button = isBadStars ? "Contact Support" : "Send Feedback";

                AnalyticsEvent.create(event)
                        .setKey(AnalyticsKeys.PRIMARY)
                        .addParam(event, button)
                        .send();
            } else if (stars == 5) {
                AnalyticsEvent.create("Rate app - 5 star followup")
                        .setKey(AnalyticsKeys.PRIMARY)
                        .addParam("Rate app - 5 star followup", "Rate App")
                        .send();
            }
        }

        /**
         * Lower bounds are exclusive. For example, 5 gives "0-5", 6 gives "6-10", 20 gives "16-20"
         * and 21 gives "21+". A negative count falls through to "0-5".
         */
        public static String getFavoriteBucket(int favoriteCount) {
            DebugAssertions.checkArgument(DebugFlags.DEBUG && favoriteCount >= 0, "favorite count cannot be negative");

            if (favoriteCount > 20) {
                return "21+";
            } else if (favoriteCount > 15) {
                return "16-20";
            } else if (favoriteCount > 10) {
                return "11-15";
            } else if (favoriteCount > 5) {
                return "6-10";
            } else {//<=5
                return "0-5";
            }
        }

    }

    public static final class InfobarAndPurchaseEvents {

        /**
         * Maps an infobar client id to an analytics label through InfoBarType. An empty id, or a
         * type with no case below, yields the empty string.
         */
        public static String getInfobarLabel(String infobarId) {
            DebugAssertions.checkArgument(DebugFlags.DEBUG && !TextUtils.isEmpty(infobarId), "backendId is null or empty");
            String result = "";
            if (!TextUtils.isEmpty(infobarId)) {
                InfoBarType type = InfoBarType.fromClientUniqueId(infobarId);

                switch (type) {
                    case CALLS_TO_VOICEMAIL:
                        result = "infobar - call forward";
                        break;

                    case AUTO_REPLY_ON:
                        result = "infobar - auto reply";
                        break;

                    case NUMBER_ASSIGNED:
                        result = "infobar - phone number";
                        break;

                    case GET_MINUTES:
                        result = "infobar - low minutes";
                        break;

                    case NOTIFICATONS_OFF:
                        result = "infobar - notification";
                        break;

                    case OTHER_SERVER:
                        result = "infobar - server";
                        break;

                    case DATA_OFF:
                        result = "infobar - data";
                        break;
                }
            }
            return result;
        }

        /**
         * Only non-subscription products are handled, by casting them to ConsumableProduct. Only
         * the 100, 400 and 1000 minute packs produce a label, which is sent to both the FB and
         * PRIMARY destinations. Null products and any other pack send nothing.
         */
        public static void trackMinutesPurchase(Product product) {
            DebugAssertions.checkArgument(DebugFlags.DEBUG && product != null, "Product is null");
            String minutes = null;

            if (product != null && !product.isSubscription()) {
                ConsumableProduct cp = (ConsumableProduct) product;
                switch (cp) {
                    case MINUTES_100:
                        minutes = "100 mins";
                        break;
                    case MINUTES_400:
                        minutes = "400 mins";
                        break;
                    case MINUTES_1000:
                        minutes = "1000 mins";
                        break;
                }

                if (!TextUtils.isEmpty(minutes)) {
                    AnalyticsEvent.create("minutes purchased")
                            .setKey(AnalyticsEventKey.FB, AnalyticsKeys.PRIMARY)
                            .addParam("purchased", minutes)
                            .send();
                }
            }
        }
    }
}
