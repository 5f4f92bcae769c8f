/*
 * Base application for Textfree builds. Construction sets up message descriptions and the two data
 * bridges, attachBaseContext attaches the context, and onCreate stores the instance before handing
 * off to SkuManager and AppInitializer. initNewRelic creates the BackgroundRestrictor that can
 * filter event-bus messages, along with its always-allowed and context-allowed id lists. The
 * activity enter and exit callbacks keep the fragment arguments of a backgrounded
 * ConversationActivity, so that entering the inbox can reopen that conversation.
 */
package com.galvidex.textfree.call.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.messaging.TFMessages;

import app.core.AdlibBridge;
import app.core.AppConfig;
import app.core.AppInitializer;
import app.core.SkuManager;
import app.core.AppLogger;
import app.core.BackgroundRestrictor;
import app.core.BuildFlags;
import app.core.ConnectionManager;
import app.core.ContextAttacher;
import app.core.DataBridge;
import app.core.DataBridgeImpl;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.NavigationAction;
import app.core.ServiceBridge;

public abstract class TFApplication extends PingerApplication {

    static {
        // Runs once when the class is loaded, before any constructor, and sets the debug-build
        // flag to false.
        BuildFlags.debugBuild = false;
    }

    private boolean inForeground;
    private String sessionId;
    private Bundle pendingArguments;
    private AdlibBridge preferencesStore;
    private DataBridge dataStore;

    public static TFApplication getTFApplication() {
        return (TFApplication)getInstance();
    }

    /**
     * This runs before onCreate, so the bridges returned by getPreferencesStore and getDataStore
     * exist from construction on.
     */
    public TFApplication() {
        TFMessages.initDescriptions();
        initComponents();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextAttacher.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // instance is set after super.onCreate and before SkuManager and AppInitializer run, so
        // getTFApplication and subclass casts of instance resolve to this object from here on.
        instance = this;
        SkuManager.getInstance().init(this);

        AppInitializer.initialize(this);
    }

    /**
     * Creates appStateManager with this application in both constructor arguments and as its
     * app-name provider, then registers the allowed ids. It adds the manager as an event-bus
     * filter only when ContentValuesHelper reports that it is not initialized.
     */
    public void initNewRelic() {
        appStateManager = new BackgroundRestrictor(this, this);
        appStateManager.setAppNameProvider(this);

        registerMessageHandlers();

        if(!AppConfig.ContentValuesHelper.isInitialized()) {
            EventBus.getInstance().addFilter(appStateManager);
        }
    }

    protected void registerMessageHandlers() {
        // Registers twelve ids as always allowed and four as context allowed on appStateManager.
        // The manager must already exist, so this only works after initNewRelic has created it.
        appStateManager.addAlwaysAllowed(
            2089,
            1026,
            2147,
            2148,
            2150,
            2145,
            2160,
            1058,
            2179,
            1069,
            2205,
            2015);

        appStateManager.addContextAllowed(
            1001,
            2048,
            2060,
            1028);
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * inBackground is inherited state, so isActive always returns the negation of isInBackground.
     */
    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isActive() {
        return !inBackground;
    }

    public void onPostInit() {
    }

    public void setPendingArguments(Bundle pendingArguments) {
        this.pendingArguments = pendingArguments;
    }

    @Override
    public void onApplicationEntered(Activity activity) {
        // App preferences are reset before the base class handles the entry.
        Preferences.appPrefs.reset();

        super.onApplicationEntered(activity);

        AppInitializer.trackRegistrationLaunch();

        // Arguments saved when a ConversationActivity was last left are replayed only when the
        // inbox is entered and the resource flag allows it. They are not cleared here, so a later
        // inbox entry can reopen the conversation again until the next exit overwrites them.
        if (activity instanceof InboxActivity && pendingArguments != null &&
                getResources().getBoolean(R.bool.should_resume_conversation_if_possible)) {
            //Open a conversation activity if last visible screen was conversation before it went on background
            Intent intent = new Intent(activity, ConversationActivity.class);
            NavigationAction.CONVERSATION.infest(intent);
            intent.putExtra("old_arguments", pendingArguments);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onApplicationExited(Activity activity) {
        super.onApplicationExited(activity);

        // Leaving from any other activity sets the saved arguments to null.
        if (activity instanceof ConversationActivity) {
            pendingArguments = ((ConversationActivity)activity).getFragmentArguments();
        } else {
            pendingArguments = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppLogger.getInstance().info(android.os.Process.myPid() + "\t TFApplication.onTerminate()");

    }

    @Override
    public String getStoreConfig() {
        return "17_RC_v19.5_STORE_CONFIG";
    }

    /**
     * The build number is the version code of the installed package.
     */
    public String getBuildNumber() {
        // For example, version code 272 gives "272".
        return String.valueOf(getVersionCode());
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String getProductCode() {
        return this.getString(R.string.product_code);
    }

    @Override
    public String getFlavorName() {
        return this.getString(R.string.brand_id);
    }

    @Override
    public String getApiHost() {
        return ConnectionManager.getDefault().getHost();
    }

    public boolean isLoggedIn() {
        return !AppConfig.ContentValuesHelper.isSignedOut();
    }

    @Override
    public boolean isFlavorEnabled() {
        // Returns the inherited background state, the same value as isInBackground.
        return inBackground;
    }

    @Override
    public String getAppName(int what) {
        String description = MessageDescriptions.getWhatDescription(what);
        // Ids without a description map to an empty string rather than null.
        return (description != null) ? description : "";
    }

    @Override
    public void logMessage(String message) {
        AppLogger.getInstance().info(message);
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public AdlibBridge getPreferencesStore() {
        return preferencesStore;
    }

    public DataBridge getDataStore() {
        return dataStore;
    }

    private void initComponents() {
        preferencesStore = new ServiceBridge();
        dataStore = new DataBridgeImpl();
    }

    public String getMessageFieldName(int what) {
        return MessageDescriptions.getFieldNameForMessage(TFMessages.class, what);
    }

}
