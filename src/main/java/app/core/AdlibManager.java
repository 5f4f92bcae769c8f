/*
 * Runs an app's advertising as one shared instance. It restores saved ad-server settings, connects
 * to the ad server on a timer, fetches and caches a default banner ad and a default lrec ad, and
 * acts on dispatcher and task messages. initInstance must run once before getInstance; it builds
 * the object and then restores state, which can start ads at once from a saved config. A connect
 * submits an ad-server request and, when no hide-ads setting is stored, a hide-ads request; their
 * results reach handleMessage, and initialization is posted to the handler only after both have
 * finished. Activity callbacks are passed to LifecycleHandler, and lock guards the two request
 * fields, since timer tasks run on timer threads.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.facebook.ads.AdSettings;
import com.flurry.android.FlurryAgent;
import com.galvidex.adlib.activities.ActivityWrapper;
import com.galvidex.adlib.ui.BannerAdView;
import com.galvidex.adlib.ui.RectAdView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class AdlibManager implements MessageListener {
    // members
    private static AdlibManager instance;
    private AdLoadContext config;
    /**
     * Timer for default-ad retries only. requestDefaultAd cancels and replaces it, which drops
     * queued retries. Server-connect tasks use TimerHolder's timer, so a replacement here does not
     * touch them.
     */
    private Timer scheduler;
    private Handler handler;
    /**
     * Last server config, either restored from preferences or taken from a 2004 result. Several
     * getters below dereference it without a null check, so they assume a restore or a connect has
     * already happened.
     */
    private AdServerConfig adServerResponse;
    private AdlibPlatform adType;
    /**
     * Most recent task from scheduleAdServerConnect, which cancels the previous one before it
     * schedules a new one.
     */
    private AdServerConnectTask scheduledConnectTask;
    /**
     * In-flight ad-server request, or null once its 2004 result or error has arrived. It is read
     * and written under lock in the connect flow.
     */
    private AdServerConnectRequest pendingAdRequest;
    /**
     * In-flight hide-ads request, or null when none was needed or it has finished. Together with
     * pendingAdRequest, it decides which of the two results starts initialization.
     */
    private HideAdsRequest adServerConnect;
    /**
     * Connect parameters kept by AdServerConnectTask while the app is in the background;
     * flushPendingConnect uses them and clears them.
     */
    private ConnectParams pendingConnect;
    /**
     * Current default ads. getAdForType returns them, and the cache-validity checks test them
     * against a one-hour window.
     */
    private AdResponseItem defaultBannerAd;
    private AdResponseItem defaultRectAd;
    private IdleTimerTask adTracker;
    /**
     * Attempt counters for default fetches. Each is capped at three and reset by requestDefaultAd.
     */
    private int defaultBannerRetries;
    private int defaultRectRetries;
    /**
     * Fetched ads whose image is still loading. A 2057 message turns each one into the default
     * once its bitmap is present.
     */
    private AdResponseItem pendingRectAd;
    private AdResponseItem pendingBannerAd;
    private ActivityWrapper activityWrapper;
    /**
     * Set to 1 by handleAdInitialization. It is 0 when no saved config was found and after
     * stopAds.
     */
    private int adServerState;
    /**
     * Set when initialization ran in the background, so that onApplicationEntered runs
     * refreshAdState later.
     */
    private boolean pendingReinit;

    /**
     * Guards pendingAdRequest and adServerConnect across submitConnectRequests and the 2004 and
     * 2011 results, which arrive through handleMessage.
     */
    private final Object lock = new Object();
    /**
     * Filters on the placement names that applyDefaultBanner and applyDefaultRect assign; they are
     * used to find stored default rows.
     */
    private KeyFilter defaultBannerSource;
    private KeyFilter defaultRectSource;
    private Random random;
    private AdRefresher adRefresher;
    private AdPolicyHolder adPolicyHolder;
    private LifecycleHandler lifecycleHandler;

    /**
     * Cleared by handleAdInitialization on each initialization; isReady exposes it.
     */
    private boolean ready;

    // construction
    private AdlibManager(AdlibPlatform type, AdLoadContext config) {
        adType = type;
        this.config = config;
        // A Handler created this way binds to the constructing thread's looper.
        // postAdInitialization runs initialization on that thread, and handleAdInitialization
        // asserts the main thread, so the instance must be built on the main thread.
        this.handler = new Handler();

        activityWrapper = new ActivityWrapper(null);
        AdMessageNames.init();

        defaultBannerSource = new KeyFilter("default_banner");
        defaultRectSource = new KeyFilter("default_rect");
        random = new Random();

        adRefresher = new AdRefresher();
        adPolicyHolder = new AdPolicyHolder(type);
        lifecycleHandler = new LifecycleHandler();
        scheduler = new Timer();

        registerMessageHandlers();
    }

    private void restoreSavedState() {
        // The database is initialized before loadCachedDefaultAds reads the stored default rows.
        AdlibDatabaseHelper.initialize(getConfig().getContext(), 1);
        loadCachedDefaultAds();

        AdPreferences.getInstance().setUserAgent(AdUtils.getUserAgent(config.getContext()));

        AdServerConfig adConfig = AdPreferences.getInstance().getAdServerConnectParams();
        if (adConfig != null) {
            adServerResponse = adConfig;
            // Passing false marks a restore from saved settings, so handleAdInitialization skips
            // minutes configuration and storage cleanup; a fresh server result performs those
            // steps.
            handleAdInitialization(adConfig, false);
        } else {
            adServerState = 0;
        }
    }

    public static void initInstance(AdlibPlatform type, AdLoadContext config) {
        DebugChecksBase.check(BuildFlags.DEBUG && instance == null, "instance has to be null");
        DebugChecksBase.check(BuildFlags.DEBUG && type != null && config != null, "parameter is null!");

        // Preferences must be ready first, because the log level read next comes from them.
        AdPreferences.getInstance().init(config.getContext());

        // Release builds, or builds with a stored level, parse the stored level name; Level.parse
        // throws IllegalArgumentException for an unknown name. Other builds log everything.
        Level logLevel = config.isRelease() || AdPreferences.getInstance().hasAdLogLevel() ? Level.parse(AdPreferences.getInstance().getAdLogLevel()) : Level.ALL;
        AdlibLogger.init(config.getContext(), logLevel);

        KeywordStore.init(config.getContext());
        NativeAdNotifier.register(config.getContext(), AdNetwork.Flurry);
        AdStorage.init(config.getContext());

        // instance is assigned before restoreSavedState runs, so getInstance() already returns
        // this object during the restore.
        instance = new AdlibManager(type, config);
        instance.restoreSavedState();

        // State 1 at this point means a saved config was found and initialization has already run
        // from it.
        if (instance.getAdServerState() == 1) {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Found saved adServerConnectParams");
        }

        if (instance.isRewardEnabled()) {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Flurry app id: " + instance.getFlurryAppId());
        }

        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] AdManager initialized!");
    }

    public static AdlibManager getInstance() {
        DebugChecksBase.check(BuildFlags.DEBUG && instance != null, "instance is null, call initInstance");

        return instance;
    }

    /**
     * Registers this object for six dispatcher ids handled in handleMessage. The other ids handled
     * there are not registered here.
     */
    private void registerMessageHandlers() {
        // register defined messages
        RequestDispatcher.getInstance().addListener(2068, this);
        RequestDispatcher.getInstance().addListener(2066, this);
        RequestDispatcher.getInstance().addListener(2067, this);
        RequestDispatcher.getInstance().addListener(2069, this);
        RequestDispatcher.getInstance().addListener(2083, this);
        RequestDispatcher.getInstance().addListener(2104, this);
    }

    // interface
    public void onActivityCreated(Activity activity) {
        // The wrapper keeps the most recently created activity before the lifecycle handler sees
        // the callback.
        activityWrapper.setActivity(activity);
        this.lifecycleHandler.onActivityCreated(activity);
    }

    public void onActivityResumed(Activity activity) {
        this.lifecycleHandler.onActivityResumed(activity);
        Adjust.onResume();
    }

    public void onActivityPaused(Activity activity) {
        this.lifecycleHandler.onActivityPaused(activity);
        Adjust.onPause();
    }

    public void onActivityDestroyed(Activity activity) {
        this.lifecycleHandler.onActivityDestroyed(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.lifecycleHandler.onActivityResult(activity, requestCode, resultCode, data);
    }

    public AdlibPlatform getAdType() {
        return adType;
    }

    public ActivityWrapper getActivityWrapper() {
        return activityWrapper;
    }

    public Handler getHandler() {
        return handler;
    }

    public AdLoadContext getConfig() {
        return this.config;
    }

    public AdServerConfig getAdServerResponse() {
        return adServerResponse;
    }

    /**
     * Returns null until a config exists; callers must handle that.
     */
    public List<RequestConfig> getBannerAdList() {
        if (adServerResponse != null) {
            return adServerResponse.getLimits();
        }

        return null;
    }

    public List<RequestConfig> getRectAdList() {
        if (adServerResponse != null) {
            return adServerResponse.getLimitsRequest();
        }

        return null;
    }

    public int getAdServerState() {
        return adServerState;
    }

    /**
     * Reward mode covers SYMMETRY and every paid type. It controls stopAds, minutes eligibility,
     * shouldShowAds and whether the Flurry app id is logged.
     */
    public boolean isRewardEnabled() {
        return adType == AdlibPlatform.SYMMETRY || isPaidType();
    }

    public boolean isLrecType() {
        return getAdType() == AdlibPlatform.SLC || getAdType() == AdlibPlatform.SLB;
    }

    public boolean isPaidType() {
        return adType == AdlibPlatform.PPA || adType == AdlibPlatform.TFVA || adType == AdlibPlatform.TFA || adType == AdlibPlatform.SLC || adType == AdlibPlatform.SLB;
    }

    /**
     * Only reward-enabled types honour the config's ads switch; every other type returns true.
     */
    public boolean shouldShowAds() {
        return isRewardEnabled()? getConfig().isAdsEnabled() : true;
    }

    private boolean isMinutesEligible() {
        return isRewardEnabled();
    }

    /**
     * Does nothing for types that are not reward-enabled. State 0 is set first, so a later 2104
     * message with hide ads off restarts ads through onApplicationEntered, and 2083 messages stop
     * updating the Flurry location. The steps then stop every format's loader and destroy the
     * full-screen and reward-video managers, but only those that were created.
     */
    public void stopAds() {
        if (isRewardEnabled()) {
            setAdServerState(0);
            lifecycleHandler.stopMinutes();

            for (AdFormat type : AdFormat.values()) {
                AdLoader.stop(type);
            }

            if (FullScreenAdManager.isCreated())
                FullScreenAdManager.getInstance().destroy();
            if (RewardVideoManager.hasInstance())
                RewardVideoManager.getInstance().destroy();

            NativeAdStore.release(config.getContext());
            RequestDispatcher.getInstance().cancelAll();
            clearAdViews();
            AdPreferences.getInstance().clearAll();
        }
    }

    /**
     * Sends 2062 to the dispatcher, then drops both defaults and destroys the banner and rect
     * views if they exist.
     */
    private void clearAdViews() {
        RequestDispatcher.getInstance().sendWhat(2062);
        defaultBannerAd = null;
        defaultRectAd = null;
        BannerRequestResultHelper.getInstance().clearAll();
        if (BannerAdView.getInstance() != null) {
            BannerAdView.getInstance().destroy();
        }
        if (RectAdView.getInstance() != null) {
            RectAdView.getInstance().destroy();
        }
    }

    protected void setAdServerState(int newState) {
        adServerState = newState;
    }

    public String getAdServerKey() {
        return adServerResponse.getUrl();
    }

    /**
     * Unlike the neighbouring getters, this one returns "" instead of dereferencing a missing
     * config.
     */
    public String getAdServerToken() {
        return adServerResponse != null ? adServerResponse.getBsmUrl() : "";
    }

    public String getAdServerRegion() {
        return adServerResponse.getGeminiYahooUrl();
    }

    public String getAdServerId() {
        return adServerResponse.getGeminiYahooUrl2();
    }

    public void onApplicationEntered() {
        // There are three paths: ads shown (connect, possibly defaults, minutes, keywords and
        // location), ads hidden but minutes enabled (connect, then start minutes), or nothing.
        if (!isHideAds()) {
           if (config.isAdsEnabled()) {
               // True means a connect was submitted just now. Its results then run
               // handleAdInitialization, which requests defaults and configures minutes itself, so
               // both are skipped here.
               boolean startedConnect = flushPendingConnect();
               boolean adServerReady = adServerState == 1;
               // Defaults are requested only after initialization and when shouldRefreshDefaults
               // is false. For example, a banner cached two hours ago gives 7,200,000 ms, which is
               // not under 3,600,000, so the cache is invalid and a request is made.
               if (adServerReady && !startedConnect && !shouldRefreshDefaults() && !isHideAds()) {
                   requestDefaultAd();
               }

               if (!startedConnect) {
                   lifecycleHandler.configureMinutes();
               }

               // refresh ads state after server connect finish
               if (pendingReinit) {
                   // Completes a refresh that handleAdInitialization postponed because the app was
                   // in the background.
                   refreshAdState();
               }
           }

            KeywordStore.getInstance().refresh();
            // Locating starts only when no request is already active, which avoids starting a
            // second one on each entry.
            if (!AdlibLocationManager.getInstance().isRequestActive()) {
                AdlibLocationManager.getInstance().startLocating();
            }
        } else if (config.isMinutesEnabled() && config.isAdsEnabled()) {
            // delay configuring minutes until the ad server connect has finished
            if (!flushPendingConnect()) {
                // Without a fresh connect, minutes start at once. Otherwise handleAdInitialization
                // starts them when the connect results arrive.
                lifecycleHandler.startMinutes();
            } else {
                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] [onApplicationEntered] Configuring Minutes SDK's delayed after adServer/connect");
            }
        } else {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[onApplicationEntered] Hide ads on or user cannot earn minutes - nothing to do");
        }
    }

    /**
     * Reports the accumulated static impression count and the latency estimate as one revenue
     * event. The count is then reset, so the next report covers only new impressions.
     */
    public void sendAdImpressionEvent() {
        (new AdRevenueEvent("ad impressions", config.getNetworkName(),
                "USD", ImpressionReportManager.impressionCount, new BigDecimal(ImpressionReportManager.estimateLatency())))
                .setKey(AnalyticsEvent.AnalyticsEventKey.APPBOY)
                .addParam("external_id", config.getInfo().getLabel())
                .addParam("app_id", config.getAppId())
                .addParam("time", config.getTimestamp())
                .send();

        ImpressionReportManager.resetImpressionCount();
    }

    /**
     * When a connect was kept from the background, its delay is scheduled again and a connect is
     * also tried now with its force flag. finally clears the kept parameters even if either call
     * throws. Without kept parameters, an unforced connect is tried. The return value is
     * tryConnectAdServer's result.
     */
    public boolean flushPendingConnect() {
        if (pendingConnect != null) {
            try {
                scheduleAdServerConnect(pendingConnect.isForceConnect(), pendingConnect.getDelayMillis());
                return tryConnectAdServer(pendingConnect.isForceConnect());
            } finally {
                pendingConnect = null;
            }
        } else {
            return tryConnectAdServer(false);
        }
    }

    public boolean tryConnectAdServer(boolean force) {
        long timeout = AdPreferences.getInstance().getAdServerConnectTime();
        long elapsed =  System.currentTimeMillis() - AdPreferences.getInstance().getAdServerConnectTimestamp();
        // Remaining time is the configured connect time minus the time since the last connect. For
        // example, a timeout of 3,600,000 ms with the last connect 1,000,000 ms ago leaves
        // 2,600,000 ms, so the cache is not expired.
        boolean expired = (timeout - elapsed) <= 0;
        boolean result = false;

        // Returns false without doing anything when shouldShowAds is false or an ad-server request
        // is still active.
        if (shouldShowAds() && (pendingAdRequest == null || !pendingAdRequest.isActive())) {
            // Connects now when the ads were never initialized, the cache has expired or the call
            // is forced. Otherwise it schedules a forced connect after the remaining time, which
            // is 2,600,000 ms in the example above.
            if (getAdServerState() == 0 || expired || force) {
                submitConnectRequests();
                result = true;
            } else {
                scheduleAdServerConnect(true, timeout - elapsed);
                if (adServerResponse != null) {
                    AdLogHelper.logServerConnectResponse(adServerResponse.getRawJson());
                }
                result = false;
            }
        }

        return result;
    }

    private void submitConnectRequests() {
        // Both in-flight requests are cancelled before new ones are created, so at most one of
        // each is active.
        synchronized (lock) {
            if (adServerConnect != null) {
                adServerConnect.cancel();
                adServerConnect = null;
            }

            if (pendingAdRequest != null) {
                pendingAdRequest.cancel();
                pendingAdRequest = null;
            }

            pendingAdRequest = new AdServerConnectRequest();
            pendingAdRequest.submit(this);

            // The hide-ads request is sent only when no setting is stored. When it is skipped,
            // adServerConnect stays null and the 2004 result alone starts initialization.
            if (!AdPreferences.getInstance().hasHideAdsSetting()) {
                adServerConnect = new HideAdsRequest();
                adServerConnect.submit(this);
            }
        }
    }

    /**
     * Falls back to "unknown" when the package lookup throws NameNotFoundException.
     */
    public String getAppVersionName() {
        String versionName = "unknown";
        try {
            versionName = getConfig().getContext().getPackageManager().getPackageInfo(getConfig().getContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    @Override
    public void handleMessage(BaseTask task, Message message) {
        // The same id can appear in both the result branch and the error branch, so
        // AdMessageNames.isErrorMessage picks the branch first.
        if (!AdMessageNames.isErrorMessage(message)) {
            switch (message.what) {
                case 2004:
                    synchronized (lock) {
                        // The config and the time it arrived are stored, so tryConnectAdServer can
                        // measure expiry even after a restart.
                        adServerResponse = (AdServerConfig) message.obj;
                        AdPreferences.getInstance().setAdServerConnectParams(adServerResponse);
                        AdPreferences.getInstance().setAdServerConnectTimestamp(System.currentTimeMillis());

                        pendingAdRequest = null;

                        // when setting is already known
                        if (adServerConnect == null) {
                            // Initialization is posted rather than called, because
                            // handleAdInitialization asserts the main thread and this result may
                            // arrive elsewhere. The next connect is scheduled after the configured
                            // connect time.
                            postAdInitialization(adServerResponse, true);
                            scheduleAdServerConnect(true, AdPreferences.getInstance().getAdServerConnectTime());
                        }
                    }
                    break;
                case 2005:
                    // A null result is treated like a failed fetch and retried.
                    if (message.obj != null) {
                        AdResponseItem ad = ((AdFetchRequest.AdResult) message.obj).getAd();
                        // A size of "lrec" fills the rect slot; any other size fills the banner
                        // slot.
                        if (ad.getAdSize().equals("lrec")) {
                            pendingRectAd = ad;
                        } else {
                            pendingBannerAd = ad;
                        }
                        // The image gets a random request id and is loaded with this object as
                        // listener.
                        ad.getImage().setRequestId(new Random().nextInt());
                        ad.getImage().enqueue(this, 0);
                        break;
                    }
                    scheduleRetry(task);
                    break;
                case 2011:
                    synchronized (lock) {
                        // Worked order: both requests are submitted. If 2004 arrives first,
                        // adServerConnect is still set, so it waits. When 2011 arrives, it clears
                        // adServerConnect, sees pendingAdRequest null, and posts initialization.
                        AdPreferences.getInstance().setHideAds(((Boolean) message.obj).booleanValue());
                        adServerConnect = null;

                        if (pendingAdRequest == null) {
                            if (adServerResponse != null) {
                                postAdInitialization(adServerResponse, true);
                            } else {
                                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] Skipping Ad init because of invalid ad server connect params");
                            }

                            scheduleAdServerConnect(true, AdPreferences.getInstance().getAdServerConnectTime());
                        }
                    }
                    break;
                case 2057:
                    // An ad becomes the default only once its bitmap exists; otherwise it stays
                    // pending.
                    if (pendingBannerAd != null && pendingBannerAd.getImage().getBitmap() != null) {
                        applyDefaultBanner();
                    }
                    if (pendingRectAd != null && pendingRectAd.getImage().getBitmap() != null) {
                        applyDefaultRect();
                    }
                    break;
                case 2066: {
                    // The toast runs on the UI thread. The image is saved under the public
                    // Pictures directory, using the name from AdUtils.getFileName.
                    config.getActivity().runOnUiThread(new SavedImageToast(this));
                    String url = (String) message.obj;
                    new ImageSaveTask(url,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + AdUtils.getFileName(url)).enqueue();
                    break;
                }
                case 2067: {
                    // obj must be a CalendarEvent; the cast throws otherwise.
                    CalendarEvent event = (CalendarEvent) message.obj;
                    config.getActivity().startActivity(AdUtils.createCalendarIntent(config.getActivity(), event));
                    break;
                }
                case 2068: {
                    // Opens the URL in obj with any video viewer, as a new task that is
                    // single-top.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse((String) message.obj), "video/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getInstance().getConfig().getActivity().startActivity(intent);
                    break;
                }
                case 2069:
                    // task must be an ImageSaveTask. Scanning its saved file lets the media store
                    // list it.
                    MediaScannerConnection.scanFile(getConfig().getContext(), new String[]{((ImageSaveTask) task).getFilePath()}, null, null);
                    break;
                case 2083:
                    if (getAdServerState() == 1) {
                        updateFlurryLocation();
                    }
                    break;
                case 2104:
                    // Acts only on a change from the current state. Hiding ads while initialized
                    // stops them. Showing them while stopped re-enters the app flow. Other
                    // combinations do nothing.
                    boolean isHideAds = isHideAds();
                    if (isHideAds && getAdServerState() == 1) {
                        stopAds();
                        AdEventLog.HideAdsState.setEnabled(true);
                        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] HideAds changed to " + isHideAds + " - removing ads");
                    } else if (!isHideAds && getAdServerState() == 0) {
                        onApplicationEntered();
                        AdEventLog.HideAdsState.setEnabled(false);
                        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] HideAds changed to " + isHideAds + " - initializing ads");
                    }
                    break;
                default:
                    break;
            }
        } else  {
            switch(message.what) {
                // ad server connect ERROR
                case 2004:
                    synchronized (lock) {
                        // On a server error, the request is dropped. A retry is scheduled in
                        // 30,000 ms unless the hide-ads request is still pending, in which case
                        // its result schedules the retry.
                        pendingAdRequest = null;

                        if (adServerConnect == null) {
                            scheduleAdServerConnect(true, 30000L);
                        }

                        break;
                    }

                // generic default ad ERROR
                case 2005:
                    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, String.valueOf(message));
                    // Only fetches of type "default" are retried.
                    scheduleRetry(task);
                    break;

                // hide ads setting ERROR
                case 2011:
                    synchronized (lock) {
                        // On a hide-ads error, no setting is stored. If the server result has
                        // already arrived, initialization still runs with it, and the connect is
                        // retried in 30,000 ms.
                        adServerConnect = null;

                        if (pendingAdRequest == null) {
                            if (adServerResponse != null) {
                                postAdInitialization(adServerResponse, true);
                            }

                            scheduleAdServerConnect(true, 30000L);
                        }

                        break;
                    }

                default:
                    break;
            }
        }
    }

    final void handleAdInitialization(AdServerConfig response, boolean isRequestFinished) {
        // isRequestFinished is true for a fresh server result posted by postAdInitialization and
        // false for the restore in restoreSavedState. State becomes 1 even when hide ads is on.
        AdAssert.assertMainThread();

        setAdServerState(1);

        if (!isHideAds()) {
            // Country values are stored before any loader starts.
            parseCountryParams(response.getTarget());
            setReady(false);

            // In the background, the refresh is postponed to onApplicationEntered through
            // pendingReinit.
            if (!config.isInBackground()) {
                refreshAdState();
            } else {
                pendingReinit = true;
            }

            // report any saved impression event
            for (AdType type : AdType.values()) {
                // Each saved video impression URL is reported once and then cleared, so a later
                // initialization does not send it again.
                String url = AdPreferences.getInstance().getVideoImpressionUrl(type);
                if (!TextUtils.isEmpty(url)) {
                    ImpressionReportManager.report(type, new ImpressionReportRequest(url));
                    AdPreferences.getInstance().clearVideoImpressionUrl(type);
                }
            }

            if (isRequestFinished) {
                lifecycleHandler.configureMinutes();
            }

            if (AdPreferences.getInstance().isAdTestMode()) {
                // When test mode is on, the device is registered as a Facebook ads test device
                // using the MD5 of the advertising id.
                AdSettings.addTestDevice(HashUtil.md5(AdPreferences.getInstance().getGoogleAdvertisingId()));
            }

            initFlurryAgent();
            AdRequestManager.getInstance().start();
            // requestDefaultAd replaces the retry timer and resets both attempt counters before it
            // fetches.
            requestDefaultAd();

            if (isRequestFinished) {
                AdStorage.cleanUp(config.getContext());
            }
        } else if (config.isMinutesEnabled() && !config.isInBackground()) {
            setReady(false);
            AdLoader.load(AdFormat.SURVEY_REWARD);

            if (isRequestFinished) {
                lifecycleHandler.startMinutes();
            }
        } else {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[handleAdInitialization] Hide ads on or user cannot earn minutes - nothing to do");
        }
    }

    private void postAdInitialization(AdServerConfig response, boolean isRequestFinished) {
        handler.post(new AdInitializationTask(this, response, isRequestFinished));
    }

    private void refreshAdState() {
        // Native ads load at most once per stored flag; see enableNativeAd.
        enableNativeAd();

        AdFormat[] formats = AdFormat.values();
        for (AdFormat adFormat : formats) {
            switch (adFormat) {
                case SURVEY_REWARD:
                    if (config.isMinutesEnabled()) {
                        AdLoader.load(AdFormat.SURVEY_REWARD);
                    }
                    break;
                default:
                    // Other formats restart only if they allow it, were marked interrupted in
                    // preferences, and are not loading now.
                    if (adFormat.restartIfInterrupted() && AdPreferences.getInstance().isWaterfallInterrupted(adFormat) && !AdLoader.isLoading(adFormat)) {
                        AdLoader.load(adFormat);
                    }
                    break;
            }
        }

        // Cleared after the loop, so onApplicationEntered does not refresh again until the next
        // background initialization.
        pendingReinit = false;
    }

    private void parseCountryParams(String target) {
        // The target is split on "&", and each known key's value is taken from after its fixed
        // prefix, so a key must start its piece. For example, "countryCodeISO2=DE" gives
        // substring(16) = "DE".
        if (!TextUtils.isEmpty(target)) {
            String[] countryVars = target.split("&");

            for (String var : countryVars) {
                if (var.contains("countryId")) {
                    AdPreferences.getInstance().setCountryCodeIso(var.substring("countryId=".length(), var.length()));
                }
                if (var.contains("countryCodeISO2")) {
                    AdPreferences.getInstance().setCountryCodeIso2(var.substring("countryCodeISO2=".length(), var.length()));
                }
                if (var.contains("countryCodeISO3")) {
                    AdPreferences.getInstance().setCountryCodeIsoAlias(var.substring("countryCodeISO3=".length(), var.length()));
                }
            }
        } else {
            // default to US as a fallback
            AdPreferences.getInstance().setCountryCodeIso("1");
            AdPreferences.getInstance().setCountryCodeIso2("US");
            AdPreferences.getInstance().setCountryCodeIsoAlias("USA");
        }
    }

    public boolean isHideAds() {
        // Ads are hidden when either the config flag or the stored preference is set.
        return config.isHideAdsEnabled() ||  AdPreferences.getInstance().isHideAds();
    }

    public boolean shouldRefreshDefaults() {
        // True when the banner cache is valid and either the rect cache is valid or the type is
        // not minutes-eligible. onApplicationEntered fetches defaults only when this is false.
        return isBannerCacheValid() && (isRectCacheValid() || !isMinutesEligible());
    }

    public boolean isBannerCacheValid() {
        // Valid when cached less than one hour (3,600,000 ms) away from now in either direction.
        // For example, an ad cached 30 minutes ago gives 1,800,000 ms, so it is valid.
        return defaultBannerAd != null && Math.abs(defaultBannerAd.getCachedTime() - System.currentTimeMillis()) < 60 * 60 * 1000;
    }

    public boolean isRectCacheValid() {
        return defaultRectAd != null && Math.abs(defaultRectAd.getCachedTime() - System.currentTimeMillis()) < 60 * 60 * 1000;
    }

    private void applyDefaultBanner() {
        // The pending ad becomes the default and gets the placement that defaultBannerSource
        // matches. Only the first stored match is deleted before the new default is saved.
        defaultBannerAd = pendingBannerAd;
        defaultBannerAd.setPlacement("default_banner");

        // remove existing default ad from result table if any
        List<AdResponseItem> ads = BannerRequestResultHelper.getInstance().findAds(defaultBannerSource);
        if (ads.size() > 0) {
            ((SqliteTable) BannerRequestResultHelper.getInstance().getTable()).delete(ads.get(0)); // should only be one
        }

        BannerRequestResultHelper.getInstance().replaceAds(ads, false);

        // save default ad to db
        BannerRequestResultHelper.getInstance().saveDefault(defaultBannerAd);
    }

    private void applyDefaultRect() {
        // Same steps as applyDefaultBanner for the rect slot, using defaultRectSource.
        defaultRectAd = pendingRectAd;
        defaultRectAd.setPlacement("default_rect");

        // remove existing default ad from result table if any
        List<AdResponseItem> ads = BannerRequestResultHelper.getInstance().findAds(defaultRectSource);
        if (ads.size() > 0) {
            ((SqliteTable) BannerRequestResultHelper.getInstance().getTable()).delete(ads.get(0)); // should only be one
        }

        BannerRequestResultHelper.getInstance().replaceAds(ads, false);

        // save default ad to db
        BannerRequestResultHelper.getInstance().saveDefault(defaultRectAd);
    }

    private void loadCachedDefaultAds() {
        // The first stored row for each filter becomes the default; with no row, the default is
        // null.
        List<AdResponseItem> ads = BannerRequestResultHelper.getInstance().findAds(defaultBannerSource);
        if (ads.size() != 0) {
            defaultBannerAd = ads.get(0);
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "[AdManager] Loading default banner ad from db: [Id:" + defaultBannerAd.getId()  + "][Src:" + defaultBannerAd.getSource() + "][Type:" + defaultBannerAd.getType() + "]");
        } else {
            defaultBannerAd = null;
        }

        ads = BannerRequestResultHelper.getInstance().findAds(defaultRectSource);
        if (ads.size() != 0) {
            defaultRectAd = ads.get(0);
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Loading default lrec ad from db: [Id:" + defaultRectAd.getId()  + "][Src:" + defaultRectAd.getSource() + "][Type:" + defaultRectAd.getType() + "]");
        } else {
            defaultRectAd = null;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is replaced; this drops any pending
     * default-ad retries. Both retry counters are reset here.
     */
    public void requestDefaultAd() {
        scheduler.cancel();
        scheduler = new Timer();
        defaultBannerRetries = 0;
        defaultRectRetries = 0;
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Requesting default ad, every other scheduled task is deleted");

        // Both fetches start with fresh counters, and each counter advances on its own.
        requestDefaultBanner();
        requestDefaultLrec();
    }

    private void scheduleRetry(BaseTask task) {
        // task must be an AdFetchRequest. Its ad id ("banner" or "lrec", as set by the request
        // methods) tells DefaultAdRetryTask which fetch to repeat after 30,000 ms.
        AdFetchRequest adFetchTask = (AdFetchRequest)task;
        if ("default".equals(adFetchTask.getType())) {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Scheduling retry, delay: 30000");
            scheduler.schedule(new DefaultAdRetryTask(adFetchTask.getAdId()), 30000L);
        }
    }

    /**
     * Synchronized on this object, not on lock. Calls 1 to 3 advance the counter. For example, the
     * first request and two timed retries make counts 1, 2 and 3, and the fourth call only logs
     * and resets the counter to 0.
     */
    synchronized private void requestDefaultBanner() {
        if (!isHideAds()) {
            // at most 3 attempts
            if (defaultBannerRetries < 3) {
                defaultBannerRetries++;

                AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "[AdManager] Requesting default banner ad");

                // With a valid cache, nothing is fetched and the dispatcher gets 2033 instead.
                if (!isBannerCacheValid()) {
                    AdFetchRequest request = new AdFetchRequest(AdType.BANNER, "default");
                    request.setUseMulti(true);
                    request.setAdId("banner");
                    request.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
                    request.submit(this);
                } else {
                    AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "[AdManager] Default banner ad still valid ["+new Date(defaultBannerAd.getCachedTime()).toString()+"]");
                    RequestDispatcher.getInstance().sendWhat(2033);
                }
            } else {
                AdlibLogger.getInstance().info(AdlibLogger.LogArea.BANNER, "[AdManager] Retry request for default banner ad ended");
                defaultBannerRetries = 0;
            }
        } else {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Skipping default banner ad fetch due to hideAds:on");
        }
    }

    synchronized private void requestDefaultLrec() {
        if (!isHideAds()) {
            // at most 3 attempts
            if (defaultRectRetries < 3) {
                // The counter advances even when the type is not minutes-eligible, and then no
                // fetch is made.
                defaultRectRetries++;

                if (isMinutesEligible()) {
                    if (!isRectCacheValid()) {
                        AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Requesting default lrec ad");
                        AdFetchRequest request = new AdFetchRequest(AdType.RECT, "default");
                        request.setAdId("lrec");
                        request.setScreenName("default_rec");
                        request.setUseMulti(true);
                        request.setIdfa(AdPreferences.getInstance().getGoogleAdvertisingId());
                        request.submit(this);
                    } else {
                        // Unlike the banner path, a valid rect cache sends no dispatcher message.
                        AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Default rect ad still valid ["+new Date(defaultRectAd.getCachedTime()).toString()+"]");
                    }
                }
            } else {
                AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Retry request for default lrec ad ended");
                defaultRectRetries = 0;
            }
        } else {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.LREC, "[AdManager] Skipping default lrec ad fetch due to hideAds:on");
        }
    }

    private void enableNativeAd() {
        // Native ads load only while the stored flag is false. The flag is then set to true, so
        // later calls skip the load.
        boolean firstFetch = AdPreferences.getInstance().isFirstNativeFetch();
        if (!firstFetch) {
            AdLoader.load(AdFormat.NATIVE_AD);
            AdPreferences.getInstance().setFirstNativeFetch(true);
        }
    }

    public AdResponseItem getAdForType(AdType type) {
        switch (type) {
            case BANNER: return defaultBannerAd;
            case RECT : return defaultRectAd;
            // Any other ad type falls back to the default banner.
            default: return defaultBannerAd;
        }
    }

    public IdleTimerTask getAdTracker()
    {
        return adTracker;
    }

    public IdleTimerTask renewAdTracker()
    {
        // Replaces the tracker; callers that kept the old one still hold it.
        adTracker = new IdleTimerTask();
        return adTracker;
    }

    public String getAdServerUserId()
    {
        return adServerResponse.getClickUrl();
    }

    public String getAdServerGroup()
    {
        // A stored IP override takes priority over the client IP from the server config.
        return AdPreferences.getInstance().isUseIp() ?  AdPreferences.getInstance().getIp() : adServerResponse.getClientIp();
    }

    public String getAdServerSource()
    {
        return adServerResponse.getImpressionUrl();
    }

    public LifecycleHandler getLifecycleHandler()
    {
        return lifecycleHandler;
    }

    public long getAdServerTimestamp() {
        return adServerResponse.getRefreshTime();
    }

    public List<String> getAdServerTags() {
        return adServerResponse.getIabCategories();
    }

    public String getEncodedTags() {
        // Joins the config's IAB categories with AdUtils.join.
        return AdUtils.join(adServerResponse.getIabCategories());
    }

    public boolean isAdColonyViewAvailable(String zoneId) {
        boolean acEnabled = lifecycleHandler.isNetworkEnabled(AdNetwork.AdColony);
        // Available only when the AdColony network is enabled and the zone reports a non-zero
        // number of available views.
        return acEnabled && new ViewAvailability(zoneId).getAvailableViews() != 0;
    }

    public String getFlurryAppId() {
        DebugChecksBase.check(BuildFlags.DEBUG && isRewardEnabled(), "Adlib has Flurry App Id only for flagship");
        DebugChecksBase.check(BuildFlags.DEBUG && adPolicyHolder.getFlurryConfig() != null, "Flurry configuration is not created yet");

        // The debug checks require a reward-enabled type and an existing Flurry config.
        return adPolicyHolder.getFlurryConfig().getAppId();
    }

    private void initFlurryAgent() {
        // Location is set first; the user id and pulse are set only when the config info has a
        // non-empty value.
        updateFlurryLocation();

        Info info = config.getInfo();
        if (info != null && !TextUtils.isEmpty(info.getValue())) {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.SDK, "[AdManager] Setting Flurry userId = " + info.getValue() + " pulseEnabled = true");
            FlurryAgent.setUserId(info.getValue());
            FlurryAgent.setPulseEnabled(true);
        }
    }

    private void updateFlurryLocation() {
        Location location = getBestLocation();
        if (location != null) {
            // Coordinates are narrowed to float for FlurryAgent; nothing is set when no location
            // resolves.
            FlurryAgent.setLocation((float) location.getLatitude(), (float) location.getLongitude());
        }
    }

    public void onActivityStarted(Activity activity) {
        // The reward-video time is reset on each start. RewardVideoManager.getInstance() is called
        // without the hasInstance check that stopAds uses.
        RewardVideoManager.getInstance().resetLastShownTime();
        OfferwallLauncher.showOfferwall(activity);
    }

    public void onActivityStopped() {
        RewardVideoManager.getInstance().resetLastShownTime();
        PeanutLabsLauncher.openRewardCenter(config.getActivity());
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean isReady) {
        this.ready = isReady;
    }

    public NetworkSets getAdPolicy() {
        return adPolicyHolder.getNetworkSets();
    }

    public AdPolicyHolder getAdPolicyParams() {
        return adPolicyHolder;
    }

    public Random getRandom() {
        return random;
    }

    public String getDeviceCountry() {
        // A stored country override takes priority over the country code parsed from the server
        // target.
        return AdPreferences.getInstance().isUseCountry() ? AdPreferences.getInstance().getCountry().getCountry() : AdPreferences.getInstance().getCountryCodeIso2();
    }

    public String getDeviceCountryCode() {
        return AdPreferences.getInstance().isUseCountry() ? AdPreferences.getInstance().getCountry().getCountryCode3() : AdPreferences.getInstance().getCountryCodeIso3();
    }


    public long getRefreshInterval() {
        // Uses 5000 ms when no config exists.
        return adServerResponse != null ? adServerResponse.getAdFsTimeout() : 5000L;
    }

    public long getDefaultCacheDuration() {
        // Only the default connect time uses a cache duration: the config's report frequency, or
        // 86,400,000 ms (24 hours) without a config. Any other connect time gives 0.
        return AdPreferences.getInstance().getAdServerConnectTime() == AdPreferences.getInstance().getDefaultAdServerConnectTime() ?
                adServerResponse != null ? adServerResponse.getAdViewRateReportFrequency() : 86400000L : 0;
    }

    /** test location first, then device or cached location unless the server location is required, else the server location */
    public Pair<Location, AdlibLocationManager.LocationSource> resolveLocation() {
        Location location = null;
        AdlibLocationManager.LocationSource source = null;

        if (AdPreferences.getInstance().isUseLocation()) {
            location = AdPreferences.getInstance().getLocation();
            source = AdlibLocationManager.LocationSource.TEST;
        } else {
            Location deviceLocation = AdlibLocationManager.getInstance().getLastKnownLocation();
            Location cachedLocation = AdPreferences.getInstance().getCachedLocation();

            if ((adServerResponse == null || adServerResponse.isUseServerLocation())
                    ||  (deviceLocation == null && cachedLocation == null)) {
                location = adServerResponse != null ? adServerResponse.getLocation() : null;
                source = AdlibLocationManager.LocationSource.SERVER;
                if (location != null) {
                    AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] Using server location: " + location.toString());
                }
            } else if (deviceLocation != null) {
                location = deviceLocation;
                source = AdlibLocationManager.LocationSource.DEVICE;
                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] Using best real location: " + location.toString());
            } else {
                location = cachedLocation;
                source = AdlibLocationManager.LocationSource.CACHE;
                AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "[AdManager] Using cached location: " + location.toString());
            }
        }

        return new Pair<>(location, source);
    }

    public Location getBestLocation() {
        return resolveLocation().first;
    }

    public String getAdServerSessionId() {
        // The IP override is checked here, and then again inside getAdServerGroup.
        return AdPreferences.getInstance().isUseIp() ? AdPreferences.getInstance().getIp() : getInstance().getAdServerGroup();
    }

    private void scheduleAdServerConnect(boolean onlyIfNewContent, long delayTime) {
        // Any earlier scheduled connect is cancelled first, so only the newest delay takes effect.
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Schedule ad server connect: " + delayTime);
        cancelScheduledConnect();

        scheduledConnectTask = new AdServerConnectTask(onlyIfNewContent, delayTime);
        TimerHolder.getTimer().schedule(scheduledConnectTask, delayTime);
    }

    protected void cancelScheduledConnect() {
        // Cancels the task but keeps the reference; cancelling again does nothing.
        if (scheduledConnectTask != null) {
            scheduledConnectTask.cancel();
        }
    }

    /**
     * Holds the arguments of a connect that fired while the app was in the background, until
     * flushPendingConnect replays them.
     */
    private class ConnectParams {
        private boolean forceConnect;
        private long delayMillis;

        public ConnectParams(boolean isForced, long timeout) {
            setForceConnect(isForced);
            setDelayMillis(timeout);
        }

        public boolean isForceConnect() {
            return forceConnect;
        }

        private void setForceConnect(boolean forceConnect) {
            this.forceConnect = forceConnect;
        }

        public long getDelayMillis() {
            return delayMillis;
        }

        private void setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
        }
    }

    private class AdServerConnectTask extends TimerTask {
        private boolean onlyIfNewContent;
        private long delayTime;

        public AdServerConnectTask(boolean onlyIfNewContent, long delayTime) {
            this.onlyIfNewContent = onlyIfNewContent;
            this.delayTime = delayTime;
        }

        @Override
        public void run() {
            // Runs on a timer thread. In the background, the connect is postponed instead of
            // performed.
            if (AdlibManager.this.getConfig().isInBackground()) {
                // flushed in onApplicationEntered()
                AdlibManager.this.pendingConnect = new ConnectParams(onlyIfNewContent, delayTime);
            } else {
                AdlibManager.this.tryConnectAdServer(onlyIfNewContent);
            }
        }
    }

    private class DefaultAdRetryTask extends TimerTask {
        private String adSize;

        /**
         * The size is the fetch's ad id. "banner" repeats the banner fetch; any other value
         * repeats the lrec fetch.
         */
        public DefaultAdRetryTask(String size) {
            this.adSize = size;
        }

        @Override
        public void run() {
            AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Time elapsed maybe request default ad, size: "  + adSize);

            // A retry that fires in the background is dropped, not postponed; the next
            // requestDefaultAd starts fresh.
            if (!AdlibManager.this.config.isInBackground()) {
                if ("banner".equals(adSize)) {
                    requestDefaultBanner();
                } else {
                    requestDefaultLrec();
                }
            } else {
                AdlibLogger.getInstance().info(AdlibLogger.LogArea.BASIC, "[AdManager] Cannot request default ad, app is in background: " + adSize);
            }
        }
    }
}
