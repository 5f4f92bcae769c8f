/*
 * Runs the app's startup sequence from initialize: it checks the message id tables, sets up the
 * HTTP connection layer and logging, wires analytics and the Appboy SDK, and handles install and
 * upgrade bookkeeping. After that it starts services and hands off deferred work. A StepTimer
 * tagged INIT records a progress marker between steps, and several markers are built by decode
 * from the ENCODED table rather than written as literals. Install versus upgrade is decided by
 * comparing the saved version code with the running one. Any Throwable from the sequence is
 * rethrown unwrapped through sneakyThrow.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.CommonUpgradeHandler;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.ContactsSyncService;
import com.galvidex.textfree.call.messaging.TFMessages;
import com.galvidex.textfree.call.services.OnClearFromRecentService;

import java.lang.reflect.Field;
import java.util.logging.Level;

public class AppInitializer {
    /**
     * Byte table read by decode; its last entry also serves as the base for the decode arguments
     * built in initialize.
     */
    private static final byte[] ENCODED = {18, 18, 15, 77, 0};

    /**
     * Uses reflection to set the sHasPermanentMenuKey field of the context's ViewConfiguration to
     * false. Any exception is logged at SEVERE and swallowed, so startup goes on without the
     * override.
     */
    private static void disablePermanentMenuKey(Context context) {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (field != null) {
                // setAccessible lifts the language access check so the non-public field can be
                // written.
                field.setAccessible(true);
                field.setBoolean(viewConfiguration, false);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
    }

    /**
     * Marks a contact sync as pending in preferences before scheduling it, and passes the
     * application context rather than the given one.
     */
    private static void startContactSync(Context context) {
        Preferences.contactSync.setSyncPending(true);
        ContactsSyncService.scheduleInitialSync(context.getApplicationContext());
    }

    // Rebuilds the value by subtracting a growing offset from each table entry.
    private static String decodeLongValue() {
        int[] values = new int[]{112, 237, 53, 78, 111, 137, 143, 139, 196, 219, 930, 873, 617, 111, 327, 55, 901, 437, 52, 312, 112, 237, 53, 78, 111, 137, 143, 139, 196, 219, 930, 873, 617, 111, 327, 55, 901, 437, 52, 312, 112, 237, 53, 78, 111, 137, 143, 139, 196, 219, 930, 873, 617, 111, 327, 55, 901, 437, 52, 312, 112, 237, 53, 78, 111, 137, 143, 139, 196, 219, 930, 873, 617, 111, 327, 55, 901, 437, 52, 312};
        int current = 1;
        int previous = 1;
        String result = "";
        int length = values.length;
        for (int index = 0; index < 80; index++) {
            // The offset follows a Fibonacci-style run (1, 2, 3, 5, 8, ...) taken mod 255; from
            // index 45 on the int sum overflows, so the Java remainder can be negative and the
            // offset is then added instead of subtracted.
            result = result + ((char) (values[index] - (current % 255)));
            int next = current + previous;
            previous = current;
            current = next;
        }
        return result;
    }

    // Rebuilds the value by subtracting a growing offset from each table entry.
    private static String decodeShortValue() {
        int[] values = new int[]{112, 237, 53, 78, 111, 137, 143, 139, 196, 219, 930, 873, 617, 111, 327, 55, 901, 437, 52, 312};
        int current = 1;
        int previous = 1;
        String result = "";
        int length = values.length;
        // With only 20 steps, current stays far below int overflow here.
        for (int index = 0; index < 20; index++) {
            result = result + ((char) (values[index] - (current % 255)));
            int next = current + previous;
            previous = current;
            current = next;
        }
        return result;
    }

    /**
     * All statements sit in one try block so that any Throwable, checked or not, leaves through
     * sneakyThrow with its original type.
     */
    public static void initialize(Context context) {
        try {
            MessageDescriptions.checkForDuplicateMessageIds(MessageDescriptions.class);
            MessageDescriptions.checkForDuplicateMessageIds(TFMessages.class);
            LogFlags.useLog2Logger = false;
            AppLogger.StepTimer stepTimer = new AppLogger.StepTimer("INIT");
            // http.keepAlive is a standard java.net system property; false turns off persistent
            // HTTP connections for this process, and it is set before the connection layer is
            // configured.
            System.setProperty("http.keepAlive", "false");
            stepTimer.logStepWithMessage("1");
            // This step label comes from decode, with arguments derived from ENCODED[4]; intern()
            // returns the pooled canonical copy of the string.
            stepTimer.logStepWithMessage(decode((byte) (ENCODED[4] + 1), (byte) (ENCODED[4] + 1), (byte) (ENCODED[4] + 1)).intern());
            stepTimer.logStepWithMessage("3");
            // Set up before AppLogger.init, which names the log folder after the API host. Both values
            // are rebuilt on every call. The long one begins with the short one.
            ConnectionManager.setDefault(new CallHashProvider());
            ConnectionManager.initialize(new ApiClientOptions(AppInitializer.decodeShortValue(), AppInitializer.decodeLongValue(), "api.messaging.example", "1.0"));
            AppLogger.init(context.getString(com.galvidex.ppa.R.string.log_name), context.getString(com.galvidex.ppa.R.string.log_file_name), true);
            // Level.OFF is passed as the fallback when no log level has been stored.
            AppLogger.getInstance().setLevel(Preferences.logSettings.getLogLevel(Level.OFF));
            stepTimer.logStepWithMessage("4");
            AppLogger.getInstance().info(android.os.Process.myPid() + "\t TFApplication.onCreate()");
            AnalyticsEvent.enable(context, AnalyticsEvent.AnalyticsEventKey.FB);
            AnalyticsEvent.configure(context, UniqueIdHolder.uniqueIdProvider, new BundleEventLogger());
            // Appboy analytics is enabled only when the should_use_appboy resource flag is set;
            // the same flag gates the Appboy UI hooks near the end.
            if (context.getResources().getBoolean(com.galvidex.ppa.R.bool.should_use_appboy)) {
                AnalyticsEvent.enable(context, AnalyticsEvent.AnalyticsEventKey.APPBOY);
            }
            // AnalyticsLogListener echoes analytics events into the app log; mode 0 is
            // Context.MODE_PRIVATE for the named preferences file.
            AnalyticsEvent.registerListener(new AnalyticsLogListener(), context.getSharedPreferences("unique_analytics_logs", 0));
            AppStartup.initialize();
            TFApplication.getTFApplication().initNewRelic();
            stepTimer.logStepWithMessage("5");
            ContentObserverRegistry.getDefaultInstance();
            stepTimer.logStepWithMessage("6");
            TFService.getTFInstance().initCrashlytics();
            stepTimer.logStepWithMessage(decode((byte) 6, ENCODED[4], (byte) (ENCODED[4] + 1)).intern());
            // The menu-key override is applied only from API 14 on.
            if (Build.VERSION.SDK_INT >= 14) {
                AppInitializer.disablePermanentMenuKey(context);
            }
            stepTimer.logStepWithMessage("8");
            try {
                // Class.forName loads and initializes AsyncTask on the calling thread at this
                // point; a ClassNotFoundException is only printed.
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            stepTimer.logStepWithMessage(decode((byte) 8, ENCODED[4], (byte) (ENCODED[4] + 1)).intern());
            stepTimer.logStepWithMessage("10");
            int savedVersionCode = Preferences.appState.session.getSavedVersionCode();
            // A saved code of 0 or less means no version was stored, so this is a new install.
            // Otherwise any mismatch is treated as an upgrade: saved 120 against running 125
            // counts, and so does saved 130 against running 125. Equal codes mean a normal launch
            // and trigger neither branch.
            boolean isNewInstall = savedVersionCode <= 0;
            boolean isUpgrade = !isNewInstall && savedVersionCode != TFApplication.getTFApplication().getVersionCode();
            if (isUpgrade) {
                // The flavor-specific upgrade handler is looked up by resource key; the null check
                // below still guards the call, so a missing handler only skips onUpgrade.
                CommonUpgradeHandler commonUpgradeHandler = (CommonUpgradeHandler) AppConfig.PurchaseLoggerLocator.getComponent(com.galvidex.ppa.R.string.component_flavored_upgrade_handler);
                Preconditions2.check(BuildFlags.enabled && commonUpgradeHandler != null, "cannot find upgrade handler");
                if (commonUpgradeHandler != null) {
                    commonUpgradeHandler.onUpgrade(savedVersionCode, TFApplication.getTFApplication().getVersionCode(), context);
                }
                // Event 1064 is posted after any upgrade, whether or not a handler was found.
                EventBus.getInstance().post(1064);
            } else if (isNewInstall) {
                AppInitializer.trackAppInstall(context);
            }
            // The running version is saved on every launch, whichever branch ran. This is separate
            // from the upgradeState flag checked next.
            Preferences.appState.session.clearUpgradePending();
            // When the upgrade-pending flag is set, ShowNativeTask is posted to the app handler
            // with a 300 ms delay, the post-init hook runs and event 1065 is posted. The flag is
            // then cleared, so this block runs once for each time the flag is set.
            if (Preferences.upgradeState.isUpgradePending()) {
                TFApplication.getInstance().getHandler().postDelayed(new ShowNativeTask(), 300L);
                TFApplication.getTFApplication().onPostInit();
                EventBus.getInstance().post(1065);
                Preferences.upgradeState.setUpgradePending(false);
            }
            stepTimer.logStepWithMessage("11");
            // Contact sync is scheduled on every launch, not only on install.
            AppInitializer.startContactSync(context);
            stepTimer.logStepWithMessage("12");
            stepTimer.logStepWithMessage(decode(ENCODED[4], (byte) (ENCODED[4] + 1), ENCODED[4]).intern());
            // Push registration is requested only while the app is in the foreground and logged
            // in; the reason string separates an upgrade launch from a normal start.
            if (TFApplication.getTFApplication().isInForeground() && TFService.getTFInstance().isLogged()) {
                GcmRegistrar.getInstance().requestRegistration(isUpgrade ? "Upgrade" : "Application Start");
            }
            stepTimer.logStepWithMessage("14");
            // The returned instance is discarded; the call only makes sure the singleton exists at
            // this point.
            CallStatsManager.getInstance();
            stepTimer.logStepWithMessage("15");
            VolleyImageManager.initialize(context);
            stepTimer.logStepWithMessage("16");
            stepTimer.logStepWithMessage("17");
            stepTimer.logStepWithMessage("18");
            // Only a last-sync time of exactly 0 is reset; any stored nonzero time is kept.
            if (Preferences.appState.sync.getLastSyncTime() == 0L) {
                Preferences.appState.sync.resetLastSync();
            }
            stepTimer.logStepWithMessage("19");
            TFService.getTFInstance().checkSendCrashReport();
            context.startService(new Intent(context, OnClearFromRecentService.class));
            // This check reads the PingerApplication resources rather than the passed context,
            // using the same should_use_appboy flag as the earlier analytics check.
            if (PingerApplication.getInstance().getResources().getBoolean(com.galvidex.ppa.R.bool.should_use_appboy)) {
                Appboy.setCustomAppboyNotificationFactory(new SoundNotificationFactory());
                AppboyInAppMessageManager.getInstance().setCustomHtmlInAppMessageActionListener(new AppboyHtmlActionListener());
                AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(AppboyMessageListener.getInstance());
            }
            // DeferredInitTask is handed to runDeferred as the last step, after all the
            // synchronous setup above.
            AppConfig.ContentValuesHelper.runDeferred(new DeferredInitTask(), "");
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally; the throw keyword here only satisfies the
            // compiler, and the original throwable is what reaches the caller.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Runs only for a fresh install: it sends the App Install event to the FB key, then shows a
     * server banner if an override is stored.
     */
    private static void trackAppInstall(Context context) {
        AnalyticsEvent.create("App Install").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();
        AppInitializer.applyServerOverride(context);
    }

    /**
     * Sends the registration launch event only while the session flag is unset. The flag is set
     * right after sending, so later calls do nothing. Tablets also get a tablet event, but only on
     * that first call.
     */
    public static void trackRegistrationLaunch() {
        if (!Preferences.appState.session.isRegistrationTracked()) {
            AnalyticsEvent.create("Registration Revised").withUniqueId(UniqueIdHolder.uniqueIdProvider).addParam("Registration Revised", "Launch app").send();
            Preferences.appState.session.markRegistrationTracked();
            if (AppConfig.PhoneValidator.isTablet(AppConfig.PhoneValidator.getPhoneType())) {
                AnalyticsEvent.create("tablet").withKey(AnalyticsEvent.AnalyticsEventKey.FB).track();
            }
        }
    }

    /**
     * Adds a server info bar when the stored override contains dev or qa. The match is a
     * case-sensitive substring test, and dev wins when both appear: qa-dev-host shows Dev Server.
     * A null or empty override does nothing.
     */
    public static void applyServerOverride(Context context) {
        String serverOverride = Preferences.upgradeState.getServerOverride();
        if (!TextUtils.isEmpty(serverOverride)) {
            boolean containsDev = serverOverride.contains("dev");
            boolean containsQa = serverOverride.contains("qa");
            if (containsDev) {
                ClientInfoBarHelper.addClientInfoBarAsync(context, ClientInfoBarHelper.InfoBarType.OTHER_SERVER, "Dev Server");
            } else if (containsQa) {
                ClientInfoBarHelper.addClientInfoBarAsync(context, ClientInfoBarHelper.InfoBarType.OTHER_SERVER, "QA Server");
            }
        }
    }

    // Builds a short text from the byte table, starting at the given offset.
    private static String decode(byte offset, short start, byte lengthBase) {
        // Output is 2 - lengthBase bytes long. The first byte is offset + 49, and each later byte
        // subtracts table[position] from the previous one and adds 2, walking ENCODED upward from
        // index 5 - start.
        int length = 2 - lengthBase;
        int value = offset + 49;
        byte[] table = ENCODED;
        int index = -1;
        int position = 5 - start;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = position - last + 2;
            position++;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                // The two-argument String constructor makes one char per byte with a zero high
                // byte, so bytes map straight to chars 0 to 255 without any charset decoding.
                return new String(out, 0);
            }
            value = value - table[position] + 2;
            position++;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
