/*
 * Runs local contact sync work for one intent action at a time. The static starters build an
 * intent with an action, optional extras and a task_limit of 1, then start the service.
 * onHandleIntent picks the work by action, gives each operation the application context and the
 * shared step timer, executes it and logs how long the action took. The address sync, and the
 * names, pictures and organization syncs, can each go on to request a POST sync when they report
 * new data, but only while the app is in the foreground and the user is logged in.
 */
package com.galvidex.textfree.call.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.LimitedTasksIntentService;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.ops.InjectCustomMimetypesOperation;
import com.galvidex.textfree.call.messages.NativeCommunicationsSyncService;

import app.core.AbstractSyncOperation;
import app.core.AppConfig;
import app.core.AppLogger;
import app.core.BundleBuilder;
import app.core.BuildFlags;
import app.core.ContactNamesSyncOperation;
import app.core.ContactsGetHandler;
import app.core.ContactsPostTask;
import app.core.EmailAddressSyncOperation;
import app.core.FavoritesSyncOperation;
import app.core.InternationalNumberRequeryOperation;
import app.core.OrganizationSyncOperation;
import app.core.PhoneAddressSyncOperation;
import app.core.PicturesSyncOperation;
import app.core.DebugChecksBase;

/**
 * Intent service that runs the local contact sync operations, one per intent action.
 */
public class ContactsSyncService extends LimitedTasksIntentService {
    /**
     * Created in onCreate and shared by every operation this service instance runs, so their steps
     * are logged against one timer.
     */
    private AppLogger.StepTimer stepTimer;
    private Context appContext;

    public ContactsSyncService() {
        super(ContactsSyncService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Operations get the application context rather than the service itself.
        appContext = getApplicationContext();
        stepTimer = new AppLogger.StepTimer(ContactsSyncService.class.getSimpleName());
    }

    private static String LOG_TAG = "ContactsSyncService";

    @Override
    public void onHandleIntent(Intent intent) {
        // An intent that is null or has no action returns before anything is logged, so the switch
        // below never receives a null action. A switch on a null String would throw a
        // NullPointerException.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        super.onHandleIntent(intent);


        // The extra is true when a contact change started the service and defaults to false. Only
        // the names-and-pictures branch reads it, where it allows a second pass.
        final boolean isChangedTriggeredServiceStart = intent.getBooleanExtra("key_contact_detail_sync_state_start", false);
        AppLogger.getInstance().info(LOG_TAG + " handling " + (isChangedTriggeredServiceStart ? "change" : "non-change") + " triggered action:" + intent.getAction());
        // The timer starts after the entry log line and stops after the switch. Actions no case
        // matches fall through with no work and log a near-zero duration.
        long startTime = System.currentTimeMillis();

        switch (intent.getAction()) {
            case "load_native_contact_addresses":
                boolean isPhoneChanged = false;
                AbstractSyncOperation syncAddressOp = new PhoneAddressSyncOperation().initialize(appContext, stepTimer);
                // The result is cast to Boolean and unboxed in the if, so a null result would
                // throw a NullPointerException here.
                Boolean isContactsListChanged = (Boolean) syncAddressOp.execute();
                if (isContactsListChanged) {
                    isPhoneChanged = true;
                }
                // These are the same conditions that requestPostSync checks in debug builds, so
                // the POST sync is only requested when they hold.
                if (isPhoneChanged) {
                    if (!TFApplication.getTFApplication().isInBackground() && TFService.getTFInstance().isLogged()) {
                        requestPostSync(appContext);
                    }
                }

                // The email sync runs whatever the phone sync returned, and its own result is
                // ignored. Only after both syncs are done is the native communications flag
                // checked.
                syncAddressOp = new EmailAddressSyncOperation().initialize(appContext, stepTimer);
                syncAddressOp.execute();
                syncNativeCommunicationsIfNeeded(appContext);
                break;
            case "load_native_contact_names_and_pictures":
                boolean isSyncNeeded = false;
                // Names, pictures and organizations each run in turn, and any true result sets
                // isSyncNeeded. For example, names false, pictures true and organizations false
                // gives true.
                AbstractSyncOperation syncNamesOp = new ContactNamesSyncOperation().initialize(appContext, stepTimer);
                Boolean hasNewData = (Boolean) syncNamesOp.execute();
                if (hasNewData) {
                    isSyncNeeded = true;
                }

                AbstractSyncOperation syncPicturesOp = new PicturesSyncOperation().initialize(appContext, stepTimer);
                hasNewData = (Boolean) syncPicturesOp.execute();
                if (hasNewData) {
                    isSyncNeeded = true;
                }

                AbstractSyncOperation syncOrganizationOp = new OrganizationSyncOperation().initialize(appContext, stepTimer);
                hasNewData = (Boolean) syncOrganizationOp.execute();
                if (hasNewData) {
                    isSyncNeeded = true;
                }
                // A change-triggered start that found nothing new runs the phone and email syncs,
                // then runs the other three again. Only those last three can still set
                // isSyncNeeded; the address results are ignored.
                if (!isSyncNeeded && isChangedTriggeredServiceStart) {
                    AbstractSyncOperation addressSyncOp = new PhoneAddressSyncOperation().initialize(appContext, stepTimer);
                    addressSyncOp.execute();

                    AbstractSyncOperation emailSyncOp = new EmailAddressSyncOperation().initialize(appContext, stepTimer);
                    emailSyncOp.execute();

                    syncNamesOp = new ContactNamesSyncOperation().initialize(appContext, stepTimer);
                    hasNewData = (Boolean) syncNamesOp.execute();
                    if (hasNewData) {
                        isSyncNeeded = true;
                    }

                    syncPicturesOp = new PicturesSyncOperation().initialize(appContext, stepTimer);
                    hasNewData = (Boolean) syncPicturesOp.execute();
                    if (hasNewData) {
                        isSyncNeeded = true;
                    }

                    syncOrganizationOp = new OrganizationSyncOperation().initialize(appContext, stepTimer);
                    hasNewData = (Boolean) syncOrganizationOp.execute();
                    if (hasNewData) {
                        isSyncNeeded = true;
                    }
                }
                if (isSyncNeeded) {
                    if (!TFApplication.getTFApplication().isInBackground() && TFService.getTFInstance().isLogged()) {
                        requestPostSync(appContext);
                    }
                }
                break;
            case "inject_custom_mime_types":
                // Injection needs all four account and sync-settings permissions. If any one is
                // missing, the action ends without doing anything.
                if (appContext.checkCallingOrSelfPermission(Manifest.permission.MANAGE_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                    appContext.checkCallingOrSelfPermission(Manifest.permission.AUTHENTICATE_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                    appContext.checkCallingOrSelfPermission(Manifest.permission.READ_SYNC_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                    appContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_SYNC_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    // One operation is set up for the CALL mimetype and one for TEXT. Each is
                    // executed only when the locator returned an instance.
                    InjectCustomMimetypesOperation injectCustomCallMimetypesOperation =
                        (InjectCustomMimetypesOperation) AppConfig.PurchaseLoggerLocator.getComponent(R.string.component_custom_mimetype_inject_operation);
                    InjectCustomMimetypesOperation injectCustomTextMimetypesOperation =
                        (InjectCustomMimetypesOperation) AppConfig.PurchaseLoggerLocator.getComponent(R.string.component_custom_mimetype_inject_operation);

                    DebugChecksBase.check(BuildFlags.DEBUG && injectCustomCallMimetypesOperation != null,
                        "injectCustomMimetypesOperation should not be null here");

                    DebugChecksBase.check(BuildFlags.DEBUG && injectCustomTextMimetypesOperation != null,
                        "injectCustomMimetypesOperation should not be null here");

                    if (injectCustomCallMimetypesOperation != null) {
                        injectCustomCallMimetypesOperation.initialize(appContext, stepTimer, InjectCustomMimetypesOperation.CustomMimeType.CALL);
                        injectCustomCallMimetypesOperation.execute();
                    }

                    if (injectCustomTextMimetypesOperation != null) {
                        injectCustomTextMimetypesOperation.initialize(appContext, stepTimer, InjectCustomMimetypesOperation.CustomMimeType.TEXT);
                        injectCustomTextMimetypesOperation.execute();
                    }
                }
                break;
            case "mark_as_favorite_native_contact_addresses":
                // This is null when the starter's extra was absent; markFavoriteAddresses stores
                // the array under the same key.
                final String[] alreadyMarkedAddresses = intent.getStringArrayExtra("key_contact_address_id_to_be_excluded");
                AbstractSyncOperation favoritesOperation = new FavoritesSyncOperation(alreadyMarkedAddresses).initialize(appContext, stepTimer);
                favoritesOperation.execute();
                break;
            case "sync_post":
                // The POST, GET and requery actions carry no guards of their own. The logged-in
                // and foreground conditions are checked only by the static starters, in debug
                // builds.
                new ContactsPostTask().initialize(appContext, stepTimer).execute();
                break;
            case "sync_get":
                new ContactsGetHandler().initialize(appContext, stepTimer).execute();
                break;
            case "requery_international_numbers":
                new InternationalNumberRequeryOperation().initialize(appContext, stepTimer).execute();
                break;
        }
        final long endTime = System.currentTimeMillis();
        AppLogger.getInstance().info(LOG_TAG + " handled action:" + intent.getAction() + " in " + (endTime - startTime) + "ms");
    }

    /**
     * The caller's extras are copied first and task_limit is put last. A task_limit key inside the
     * bundle is therefore always overwritten with 1.
     */
    private static void startSyncAction(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(context, ContactsSyncService.class);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("task_limit", 1);
        context.startService(intent);
    }

    /**
     * Starts the address, name and picture syncs and the custom mimetype injection.
     *
     * @param context Context used to start the service.
     */
    public static void scheduleInitialSync(Context context) {
        // Each action goes out as its own intent, so each is handled by its own onHandleIntent
        // call.
        startSyncAction(context, "load_native_contact_addresses", null);
        startSyncAction(context, "load_native_contact_names_and_pictures", null);
        startSyncAction(context, "inject_custom_mime_types", null);
    }

    /**
     * Starts a POST sync of the contacts. The user has to be logged in and in the app.
     *
     * @param context Context used to start the service.
     */
    public static void requestPostSync(Context context) {
        DebugChecksBase.check(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(), "User has to be logged in for this");
        DebugChecksBase.check(BuildFlags.DEBUG && !TFApplication.getTFApplication().isInBackground(), "User has to be in the app");
        startSyncAction(context, "sync_post", null);
    }

    /**
     * Starts a GET sync of the contacts. The user has to be logged in and in the app.
     *
     * @param context Context used to start the service.
     */
    public static void requestGetSync(Context context) {
        DebugChecksBase.check(BuildFlags.DEBUG && TFService.getTFInstance().isLogged(), "User has to be logged in for this");
        DebugChecksBase.check(BuildFlags.DEBUG && !TFApplication.getTFApplication().isInBackground(), "User has to be in the app");
        startSyncAction(context, "sync_get", null);
    }

    /**
     * Starts the favorites sync of the device phone addresses.
     *
     * @param context                   Context used to start the service.
     * @param alreadyMarkedFavoriteById IDs of addresses that are excluded from the favorites sync.
     */
    public static void markFavoriteAddresses(Context context, String[] alreadyMarkedFavoriteById) {
        // The ids are stored under the key that onHandleIntent reads back before building the
        // FavoritesSyncOperation.
        startSyncAction(context, "mark_as_favorite_native_contact_addresses",
            new BundleBuilder().putStringArray("key_contact_address_id_to_be_excluded", alreadyMarkedFavoriteById).build());
    }

    /**
     * Starts a requery of the international numbers.
     */
    public static void requeryInternationalNumbers(Context context) {
        startSyncAction(context, "requery_international_numbers", null);
    }

    // Starts the native communications sync when the preference flag asks for it, then clears the flag.
    private static void syncNativeCommunicationsIfNeeded(Context context) {
        // The flag is cleared only after the sync was started. This check runs only at the end of
        // the native addresses action.
        if (Preferences.NativeCommunicationsSync.isNeeded()) {
            NativeCommunicationsSyncService.startSync(context);
            Preferences.NativeCommunicationsSync.setNeeded(false);
        }
    }
}
