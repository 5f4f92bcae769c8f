/*
 * Manages in-app billing as one shared instance: it starts the billing helper, loads the store
 * inventory, launches purchases and keeps the server and local preferences in step with what was
 * bought. Control runs setup(), then onIabSetupFinished(), then queryInventory(), then
 * QueryInventoryTask on the app handler, then onQueryInventoryFinished(), which sends unsynced
 * subscriptions to the server and hands purchases to a DispatchTask. Server replies arrive through
 * onRequestCompleted(), which updates order states, subscription preferences and the paying-user
 * flag, retries some failures and posts follow-up events. Setup, query and inventory state are
 * guarded by inventoryLock and the sync thread by syncLock; where the instance monitor and
 * inventoryLock are both taken, the monitor is taken first.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.IabException;
import com.galvidex.textfree.call.billing.IabHelper;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;

public class BillingManager implements RequestCallback, IabHelper.QueryInventoryListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {

    /**
     * Counts failed subscription sends that are retried from saved JSON; being static, one counter
     * is shared by every SKU, and it goes back to 0 only when a send succeeds.
     */
    private static int syncRetryCount = 0;
    private static BillingManager sInstance;
    /**
     * Guards syncThread and syncPending, so a finishing sync pass and a new sync() call cannot
     * both start a thread.
     */
    private final Object syncLock = new Object();
    /**
     * Guards setupComplete, setupInProgress, queryInProgress and inventory; package-private
     * because QueryInventoryTask locks it too.
     */
    final Object inventoryLock = new Object();
    private boolean setupComplete;
    private boolean setupInProgress;
    /**
     * Set by QueryInventoryTask when the async query starts and cleared when the query finishes or
     * fails to start; while true, queryInventory() declines new requests.
     */
    boolean queryInProgress;
    IabHelper helper;
    /**
     * Null until the first successful query and again after a failed one, so getPurchase and
     * getSkuDetails return null in both cases.
     */
    private Inventory inventory;
    private SyncThread syncThread;
    /**
     * Set when sync() is called while a pass runs; the finishing thread clears it and starts one
     * more pass, so any number of calls during a run collapse into a single rerun.
     */
    private boolean syncPending;
    /**
     * Registered only after a failed setup, so setup is tried again when the device accounts
     * change.
     */
    private AccountsListener accountsListener;

    private BillingManager() {
        // Subscribes to the five message codes that onRequestCompleted switches on, at the lowest
        // priority value.
        EventBus.getInstance().register(2099, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(3020, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2203, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2180, this, Integer.MIN_VALUE);
        EventBus.getInstance().register(2181, this, Integer.MIN_VALUE);
        // Built once with the key from resources and shared by setup, queries, purchases and
        // consumption.
        helper = new IabHelper(TFApplication.getTFApplication().getApplicationContext(),
                TFApplication.getTFApplication().getString(R.string.iap_public_key));
    }

    /**
     * Lazily creates the single instance; being synchronized on the class, concurrent first calls
     * build only one.
     */
    public static synchronized BillingManager getInstance() {
        if (sInstance == null) {
            sInstance = new BillingManager();
        }
        return sInstance;
    }

    public void setup(String source) {
        synchronized (inventoryLock) {
            // Calls are refused both while a setup runs and after one succeeded; only a failed
            // setup clears both flags and allows another attempt.
            if (setupInProgress || setupComplete) {
                log(Level.INFO,
                        "calling BillingManager.setup() from: " + source
                                + " but declined since it's already initialized: " + setupComplete + ", or in progress: " + setupInProgress);
                return;
            }

            try {
                log(Level.INFO,
                        "calling BillingManager.setup() from: " + source + " and starting the setup process");
                // Set before startSetup, so a call arriving while setup runs is declined.
                setupInProgress = true;
                helper.startSetup(this);
            } catch (Exception e) {
                log(Level.SEVERE,
                        "calling BillingManager.setup() from: " + source + " resulting in error: " + e);
                // Cleared when startSetup throws, so a later setup() call can try again.
                setupInProgress = false;
            }
        }
    }

    public void queryInventory(String source) {
        // Holds the instance monitor for the whole method and inventoryLock only around the flag
        // check, the same order the completion callbacks use.
        synchronized (this) {
            synchronized (inventoryLock) {
                if (queryInProgress) {
                    log(Level.INFO, "Query Inventory requested, but denied since there is one in progress. Source: " + source);
                    return;
                }
            }

            if (AppConfig.PlayStoreStatus.isOk()) {
                log(Level.INFO, "Query Inventory requested and started for source: " + source);
                // Only consumable SKUs go into the detail list; a null catalog list gives an empty
                // list and the query is still started.
                List<ConsumableProduct> consumables = ProductCatalog.getConsumableProducts();
                List skus = new ArrayList();
                if (consumables != null) {
                    for (ConsumableProduct p : consumables) {
                        skus.add(p.getSku());
                    }
                }
                // The query is started from the application handler, not the calling thread; its
                // result arrives in onQueryInventoryFinished.
                TFApplication.getTFApplication().getHandler().post(new QueryInventoryTask(this, skus));
            } else {
                log(Level.INFO, "Query Inventory requested but denied since Google play store is not ok. Source: " + source);
                // When the store is not usable, event 2183 is posted instead and the query flag is
                // left as it was.
                EventBus.getInstance().post(2183);
            }
        }
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        synchronized (this) {
            // A failed setup is marked idle but not complete, and an accounts listener is added
            // only if none exists yet.
            if (!result.isSuccess()) {
                log(Level.WARNING, "There was a problem starting the in app billing: " + result);
                synchronized (inventoryLock) {
                    setupInProgress = false;

                    if (accountsListener == null) {
                        accountsListener = new AccountsListener();
                        // With the third argument true, AccountManager calls the listener right
                        // away with the current accounts as well as on later changes, so setup()
                        // is tried again at once; a null handler means callbacks run on the main
                        // thread.
                        AccountManager.get(TFApplication.getTFApplication().getApplicationContext()).addOnAccountsUpdatedListener(accountsListener, null, true);
                    }
                }
                return;
            }
            synchronized (inventoryLock) {
                // The listener is unregistered once setup succeeds, so account changes no longer
                // trigger setup.
                if (accountsListener != null) {
                    AccountManager.get(TFApplication.getTFApplication().getApplicationContext()).removeOnAccountsUpdatedListener(accountsListener);
                }
                log(Level.INFO, "Setup successful. Querying inventory.");
                setupComplete = true;
                setupInProgress = false;
            }
            // Event 4022 goes out before the inventory query starts; queryInventory re-enters the
            // monitor already held here, which Java allows.
            EventBus.getInstance().post(4022);
            queryInventory("onIabSetupFinished() with success");
        }

    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        synchronized (this) {
            // A failed query drops any earlier inventory, so lookups return null until a later
            // query succeeds.
            if (result.isFailure()) {
                log(Level.WARNING, "Failed to query inventory: " + result);
                synchronized (inventoryLock) {
                    queryInProgress = false;
                    inventory = null;
                }

                EventBus.getInstance().post(4026);
                return;
            }

            synchronized (inventoryLock) {
                // The new inventory is stored and the query flag cleared in one locked step.
                inventory = inv;
                queryInProgress = false;
            }
            log(Level.INFO, "Query inventory was successful.");

            List<RestApiRequest> subscriptionRequests = new ArrayList();
            // A SetSubscriptionRequest is built for each subscription SKU the store lists as
            // purchased but preferences do not mark active; createPurchase also saves the purchase
            // JSON so a failed send can be retried later.
            List<String> subSkus = inv.getSkusByType("subs");
            if (subSkus != null && !subSkus.isEmpty()) {
                for (String sku : subSkus) {
                    PurchaseInfo2 local = getPurchase(sku);
                    // Example: the store lists subscriptions a and b and preferences mark a as
                    // active; only b produces a request.
                    if ((local != null)
                            && !Preferences.Subscriptions.isActive(sku)) {
                        log(Level.INFO,
                                "Found active play store subscription that does not appear locally: " + local.getProductId());

                        SetSubscriptionRequest request = createPurchase(local, false);
                        if (request != null) {
                            subscriptionRequests.add(request);
                        }
                    }
                }
            }
            if (subscriptionRequests.size() > 0) {
                AppLogger.getInstance().log(Level.INFO,
                        "query inventory completed, sending " + subscriptionRequests.size() + " requests in a batch");
                // All missing subscriptions are sent as one batch rather than one request each.
                AppConfig.ContentValuesHelper.batch(EventBus.getInstance(),
                        subscriptionRequests.toArray(new RestApiRequest[subscriptionRequests.size()])).enqueue();
            }
            log(Level.INFO, "Purchases to save = " + TextUtils.join(", ", inv.getAllPurchases()));
            // Every purchase of any type, subscriptions included, goes to the local save task when
            // the list is not empty; event 4019 follows either way.
            if (!inv.getAllPurchases().isEmpty()) {
                saveInAppProducts(inv.getAllPurchases());
            }
            EventBus.getInstance().post(4019);
        }
    }

    public boolean launchPurchaseFlow(Activity context, Product product) {
        // Returns false without touching the helper for a null product, an empty SKU, or a
        // subscription when the helper reports subscriptions unsupported.
        if (product == null || TextUtils.isEmpty(product.getSku())
                || (product.isSubscription() && !helper.isSubscriptionSupported())) {
            return false;
        }

        // Ends any operation left open (a purchase screen closed without a result), so the new flow
        // can start.
        helper.endAsync();

        try {
            // The item type is "subs" for subscriptions and "inapp" otherwise, 1034 is the request
            // code, and the result goes to onIabPurchaseFinished on this instance; any exception
            // from the helper is logged and returned as false.
            helper.launchPurchaseFlow(context, product.getSku(),
                    product.isSubscription() ? "subs" : "inapp", null, 1034, this, "");
            return true;
        } catch (Exception e) {
            log(Level.SEVERE, "Error launching purchase flow. Reason: " + e);
            return false;
        }
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, PurchaseInfo2 info) {

        // A purchase counts as successful only if the result code is 0, info is present and the
        // SKU is in the catalog; anything else takes the error branch.
        if (result.isSuccess() && info != null && ProductCatalog.getProductForSku(info.getProductId()) != null) {
            log(Level.INFO, "Purchase successful: " + result + ", purchase: " + info);

            EventBus.getInstance().post(4037);

            Product product = ProductCatalog.getProductForSku(info.getProductId());
            AnalyticsHelper.LifecycleEvents.logPurchase(info.getProductId());

            if (product.isSubscription()) {
                log(Level.INFO, "Subscription purchased: Syncing to Server" + info.getProductId());
                // Subscriptions are sent to the server as user-initiated, and the inventory is
                // then queried again.
                RestApiRequest request = createPurchase(info, true);
                if (request != null) {
                    request.enqueue();
                }
                AnswersEvents.logSubscriptionPurchase((SubscriptionProduct) product);
                AnalyticsEvent.create("subscribe").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();
                AnalyticsHelper.AdjustEvents.trackIapEvents();
                queryInventory("Subscription purchase successful");
            } else {
                // Other products are not sent to the server here; they are stored through the same
                // DispatchTask path used after inventory queries.
                saveInAppProducts(Collections.singletonList(info));

                AnalyticsHelper.InfobarAndPurchaseEvents.trackMinutesPurchase(product);

                if (product != null) {
                    PortingInfo portingInfo = BillingManager.getInstance().getSkuDetails(product.getSku());
                    AnswersEvents.logInAppPurchase((ConsumableProduct) product, portingInfo);
                }
            }
        } else {
            log(Level.INFO, "Error purchasing " + result);
            // Response code -1005 stays silent; every other failure posts event 4014.
            if (-1005 != result.getResponseCode()) {
                EventBus.getInstance().post(4014);
            }
        }
    }

    /**
     * Saves the purchase object to preferences to be re-sent later in case the first network request fails.
     * Then, creates a SetSubscriptionRequest object with the purchase and returns it.
     *
     * @param isUserInitiated is true if the user had just purchased the item, or false if the purchase was read and not purchased by the user now.
     * @return the created SetSubscriptionRequest.
     */
    private SetSubscriptionRequest createPurchase(PurchaseInfo2 purchase, boolean isUserInitiated) {
        SetSubscriptionRequest request = null;
        try {
            Preferences.Subscriptions.savePurchase(purchase.getProductId(), purchase.toJson());
            request = new SetSubscriptionRequest(purchase, isUserInitiated);
        } catch (JSONException e) {
            logError(Level.SEVERE, e);
            CrashLog.logError("Could not save Purchase object to JSON" + purchase.toString());
            CrashLog.logException(new Exception("Could not save Purchase object to JSON"));
            Preconditions2.check(false, "Could not save Purchase object to JSON"
                    + purchase.toString());
        }
        return request;
    }

    private void saveInAppProducts(List<PurchaseInfo2> purchasesList) {
        // Saving is left to a DispatchTask posted through AppConfig.ContentValuesHelper, so the
        // caller returns before the purchases are written.
        AppConfig.ContentValuesHelper.postTask(new DispatchTask(this, purchasesList), "saveInAppProductsToLocalDb: ");
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        // Error replies and successful replies are split first, then dispatched on message.what;
        // event 2182 is posted at the end unless a branch returns early.
        if (MessageDescriptions.isError(message)) {
            switch (message.what) {
                case 2180:
                    switch (message.arg2) {
                        case 1:
                        case 111:
                            // Retries up to three times across all SKUs: counts 0, 1 and 2 resend
                            // the saved purchase, the increment runs each time, and from 3 on
                            // nothing is resent until a successful send resets the counter.
                            if (syncRetryCount < 3) {
                                // With sendNow true, loadPurchase enqueues the rebuilt request
                                // itself; nothing is sent if no saved JSON exists for the SKU.
                                loadPurchase(((SetSubscriptionRequest) request).getSubscription().getProductId(), true);
                            }
                            syncRetryCount++;
                            break;
                        case 143:
                            EventBus.getInstance().post(4015);
                            break;
                        case 146:
                            EventBus.getInstance().post(4016);
                            break;
                        case 1401:
                            EventBus.getInstance().post(4017);
                            break;
                        case 1817:
                            EventBus.getInstance().post(4018);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2099:
                    PlanBalanceRequest request2 = (PlanBalanceRequest) request;
                    PurchaseInfo2 info2 = request2.getAccount();
                    // A request that asked for extras is re-sent once, built with false, and the
                    // method returns without posting 2182; only a failure of that retry reaches
                    // handleRequestError.
                    if (request2.isIncludeExtras()) {
                        new PlanBalanceRequest(info2, request2.getSettings(), false).enqueue();
                        return;
                    }
                    handleRequestError(info2, message.arg1);
                    break;
                case 2181:
                    if (142 == message.arg2) {
                        // With arg2 142, the paying flag comes from the service and every known
                        // subscription is cleared locally before retrySubscriptions runs.
                        setPayingUser(TFService.getTFInstance().shouldUpdatePayingUser());
                        for (String sku : SubscriptionProduct.getAllKnownSubscriptionSkus()) {
                            clearSubscription(sku);
                        }
                        retrySubscriptions();
                    }
                    break;
                case 2203:
                    EnablePortOutRequest request1 = (EnablePortOutRequest) request;
                    PurchaseInfo2 info1 = request1.getSubscription();
                    // Same single retry as the 2099 case: a request with port-out enabled is
                    // re-sent once, built with false.
                    if (request1.isPortOutEnabled()) {
                        new EnablePortOutRequest(info1, request1.getPortingInfo(), false).enqueue();
                        return;
                    }
                    handleRequestError(info1, message.arg1);
                    break;
                default:
                    break;
            }
        } else {
            switch (message.what) {
                case 2099:
                    handlePurchaseSuccess(((PlanBalanceRequest.PlanBalanceResult) message.obj).getAccount());
                    break;
                case 2180:
                    // A successful subscription send resets the shared retry counter and then
                    // enqueues a SubscriptionRequest through refreshInventory.
                    syncRetryCount = 0;
                    refreshInventory();
                    break;
                case 2181:
                    // Any successful reply marks the user as paying, even when the response lists
                    // no subscriptions.
                    setPayingUser(true);
                    if (message.obj instanceof SubscriptionRequest.SubscriptionResponse) {
                        SubscriptionRequest.SubscriptionResponse response = (SubscriptionRequest.SubscriptionResponse) message.obj;
                        // Starts from every known SKU and removes each one the server returns;
                        // whatever is left is cleared. Example: known a, b and c with a response
                        // naming only a saves a and clears b and c.
                        List<String> handled = new ArrayList();
                        handled.addAll(SubscriptionProduct.getAllKnownSubscriptionSkus());
                        for (NamedTimeWindow timeWindow : response.getSubscriptions()) {
                            long expiry = timeWindow.getEndTime();
                            handled.remove(timeWindow.getName());
                            saveSubscription(timeWindow.getName(), expiry);

                        }
                        for (String sku : handled) {
                            log(Level.INFO, "Found item not in /account/subscriptions GET response. It means it is invalid: " + sku);
                            clearSubscription(sku);
                        }
                    }
                    break;
                case 2203:
                    // Port-out success is recorded like a plan balance success, then the service
                    // refreshes its class of services.
                    handlePurchaseSuccess(((EnablePortOutRequest) request).getSubscription());
                    TFService.getTFInstance().refreshClassOfServices();
                    break;
                case 3020:
                    // A successful 3020 reply only starts a sync pass.
                    sync();
                    break;
                default:
                    break;
            }
        }
        EventBus.getInstance().post(2182);
    }

    private void handleRequestError(PurchaseInfo2 purchase, int error) {
        // Only errors -6, -3 and -2 are handled; any other code leaves the order untouched.
        switch (error) {
            case -6:
            case -3:
            case -2:
                // Purchase state 1 moves the order to state 2, state 2 goes on without a change,
                // and any other state returns before a message is shown.
                switch (purchase.getState()) {
                    case 1:
                        ContactDataAccess.updateOrderState(purchase.getOrderId(), (byte) 2);
                        break;
                    case 2:
                        break;
                    default:
                        return;
                }
                DebugChecksBase.require(BuildFlags.debug && purchase.getProductId() != null,
                        "no sku found....: signed data: " + purchase.getOriginalJson());
                Product product = ProductCatalog.getProductForSku(purchase.getProductId());
                // Subscriptions and unknown SKUs get no message; consumables get the failure
                // toast, and the port-out product posts event 1051.
                if (!(product == null || product.isSubscription())) {
                    if (ProductCatalog.isConsumable(product)) {
                        showPurchaseMessage(TFApplication.getTFApplication().getContext().getString(R.string.purchase_state_failed_minutes));
                    } else if (product == ConsumableProduct.ENABLE_PORT_OUT) {
                        EventBus.getInstance().post(1051);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handlePurchaseSuccess(PurchaseInfo2 purchase) {
        // Marks this order as state 4, after which consumeSavedPurchases consumes every state-4
        // order, this one included, and moves each consumed one to state 8.
        ContactDataAccess.updateOrderState(purchase.getOrderId(), (byte) 4);
        consumeSavedPurchases();
        Preconditions2.check(BuildFlags.debug && purchase.getProductId() != null,
                "no sku found....: signed data: " + purchase.getOriginalJson());
        Product product = ProductCatalog.getProductForSku(purchase.getProductId());
        if (product != null && !product.isSubscription()) {
            // Only consumables show a toast, formatted with the product quantity and the brand
            // name; other products end without a message.
            if (ProductCatalog.isConsumable(product)) {
                int qty = ((ConsumableProduct) product).getQuantity();
                showPurchaseMessage(TFApplication.getTFApplication().getContext().getString(R.string.purchase_state_new_minutes, qty, TFApplication.getTFApplication().getContext().getString(R.string.brand_name)));
                return;
            }
        }
    }

    private void showPurchaseMessage(String message) {
        Preconditions2.check(BuildFlags.debug && !TextUtils.isEmpty(message), "messageText for purchase success is empty");
        // Posting through the application handler shows the toast on that handler's thread,
        // whatever thread the server reply came in on.
        if (!TextUtils.isEmpty(message)) {
            TFApplication.getTFApplication().getHandler().post(new ShowToastTask(this, message));
        }
    }

    public void refreshInventory() {
        // Asks the server, not the store, for the current subscriptions by enqueuing a
        // SubscriptionRequest.
        new SubscriptionRequest().enqueue();
    }

    private SetSubscriptionRequest loadPurchase(String sku, boolean sendNow) {
        SetSubscriptionRequest request = null;
        // The request stays null when nothing is saved for the SKU or the saved JSON does not
        // parse.
        String savedJsonPurchase = Preferences.Subscriptions.getSavedPurchase(sku);
        if (!TextUtils.isEmpty(savedJsonPurchase)) {
            try {
                PurchaseInfo2 purchase = new PurchaseInfo2(savedJsonPurchase);
                request = new SetSubscriptionRequest(purchase, false);
            } catch (JSONException e) {
                CrashLog.logError("Could not create Purchase object from saved JSON =" + savedJsonPurchase);
                CrashLog.logException(new Exception("Could not create Purchase object from saved JSON"));
                Preconditions2.check(false, "Could not create Purchase object from saved JSON ="
                        + savedJsonPurchase);
            }
        }
        // With sendNow true a built request is enqueued and null is returned; with sendNow false
        // it is returned unsent so the caller can batch it, as retrySubscriptions does.
        if (!(request == null || !sendNow)) {
            request.enqueue();
            return null;
        }
        return request;
    }

    public boolean hasPurchase(Product product) {
        try {
            PurchaseInfo2 info = getPurchase(product.getSku());
            // True only when the current inventory holds a purchase for the SKU with non-empty
            // original JSON, so it is false before any successful query.
            if (info != null && !TextUtils.isEmpty(info.getOriginalJson())) {
                return true;
            }
        } catch (Throwable e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
        return false;
    }

    public PortingInfo getSkuDetails(String sku) {
        synchronized (inventoryLock) {
            if (inventory == null) {
                return null;
            }
            PortingInfo skuDetails = inventory.getSkuDetails(sku);
            return skuDetails;
        }
    }

    private PurchaseInfo2 getPurchase(String sku) {
        synchronized (inventoryLock) {
            if (inventory == null) {
                return null;
            }
            PurchaseInfo2 purchase = inventory.getPurchase(sku);
            return purchase;
        }
    }

    void log(Level logLevel, String message) {
        AppLogger.getInstance().log(logLevel, "BillingManager: " + message);
    }

    private void logError(Level logLevel, Exception e) {
        AppLogger.getInstance().logStackTrace(logLevel, e);
    }

    private void retrySubscriptions() {
        List<RestApiRequest> requests = new ArrayList();
        for (String sku : SubscriptionProduct.getAllKnownSubscriptionSkus()) {
            // Built with sendNow false so all saved subscriptions go out in one batch; SKUs with
            // nothing saved are skipped.
            SetSubscriptionRequest request = loadPurchase(sku, false);
            if (request != null) {

                requests.add(request);
            }
        }
        if (requests.size() > 0) {
            AppLogger.getInstance().log(Level.INFO, "retry send subscriptions, sending " + requests.size() + " requests in a batch");
            AppConfig.ContentValuesHelper.batch(EventBus.getInstance(),
                    requests.toArray(new RestApiRequest[requests.size()])).enqueue();
        }
    }

    private void saveSubscription(String sku, long expiryTimeMillis) {
        // The class of services is refreshed only when the SKU changes from inactive to active.
        if (!Preferences.Subscriptions.isActive(sku)) {
            TFService.getTFInstance().refreshClassOfServices();
        }
        Preferences.Subscriptions.setActive(sku, true);
        // The saved purchase JSON is dropped once the server confirms the subscription, so it is
        // not sent again.
        Preferences.Subscriptions.clearSavedPurchase(sku);
        // An expiry that is not after now is stored as 0. Example: expiry 1000 with current time
        // 2000 stores 0, and expiry 3000 stores 3000.
        Preferences.Subscriptions.setExpiration(sku, expiryTimeMillis > System.currentTimeMillis() ? expiryTimeMillis : 0);
    }

    private void clearSubscription(String sku) {
        // Refreshes only when an active SKU is being deactivated; the saved JSON and the expiry
        // are removed as well.
        if (Preferences.Subscriptions.isActive(sku)) {
            TFService.getTFInstance().refreshClassOfServices();
        }
        Preferences.Subscriptions.setActive(sku, false);
        Preferences.Subscriptions.clearSavedPurchase(sku);
        Preferences.Subscriptions.setExpiration(sku, 0L);
    }

    private void setPayingUser(boolean hasValidSubscription) {
        Preferences.User.setPayingUser(hasValidSubscription);
        // The analytics value is read back from preferences after the write, so it reports what
        // was stored.
        AnalyticsEvent.create().withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).addParam("Is Paying user", Preferences.User.isPayingUser()).send();
    }

    public void sync() {
        log(Level.INFO, "sync()");
        synchronized (syncLock) {
            if (syncThread == null) {
                // Before setup completes, no thread starts and the call is dropped rather than
                // remembered as pending.
                if (setupComplete) {
                    syncThread = new SyncThread();
                    syncThread.start();
                    return;
                }
                return;
            }
            // A sync is already running; run another one once it finishes.
            syncPending = true;
        }
    }

    private void consumeSavedPurchases() {
        Cursor cursor = null;
        try {
            // Consumes each order in state 4 and marks it state 8; a failure on one row is logged
            // and the loop moves on, leaving that row in state 4 for a later call.
            cursor = ContactDataAccess.queryByState((byte) 4);
            while (cursor.moveToNext()) {
                try {
                    helper.consume(new PurchaseInfo2("inapp", cursor.getString(1), cursor.getString(2), (byte) cursor.getInt(2)));
                    ContactDataAccess.updateOrderState(cursor.getString(0), (byte) 8);
                } catch (IabException | JSONException e) {
                    AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
                }
            }
        } finally {
            // The cursor is closed even when the query or a row throws.
            SqliteUtils.closeQuietly(cursor);
        }
    }

    public boolean hasActiveSubscription(SubscriptionProduct subscriptionProduct) {
        PurchaseInfo2 local = getPurchase(subscriptionProduct.getSku());
        return (local == null || local.isAutoRenewing()) ? false : true;
    }

    /**
     * Reads preferences, not the store inventory: true if the product's SKU or any of its
     * deprecated SKUs is marked active, false for a null product.
     */
    public static boolean isSubscriptionPurchased(SubscriptionProduct product) {
        if (product == null) {
            return false;
        }
        if (Preferences.Subscriptions.isActive(product.getSku())) {
            return true;
        }
        String[] deprecatedSkus = product.getDeprecatedSkus();
        if (deprecatedSkus != null && deprecatedSkus.length > 0) {
            for (String sku : deprecatedSkus) {
                if (Preferences.Subscriptions.isActive(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the stored expiry of the first active SKU, checking the current SKU before the
     * deprecated ones in array order; 0 for a null product or when none is active, and also when
     * the expiry had passed, since saveSubscription stores 0 then.
     */
    public static long getSubscriptionExpiry(SubscriptionProduct product) {
        if (product == null) {
            return 0;
        }
        if (Preferences.Subscriptions.isActive(product.getSku())) {
            return Preferences.Subscriptions.getExpiration(product.getSku());
        }
        String[] deprecatedSkus = product.getDeprecatedSkus();
        if (deprecatedSkus != null && deprecatedSkus.length > 0) {
            for (String sku : deprecatedSkus) {
                if (Preferences.Subscriptions.isActive(sku)) {
                    return Preferences.Subscriptions.getExpiration(sku);
                }
            }
        }
        return 0;
    }

    public void dispose() {
        helper.dispose();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (inventoryLock) {
            // Before setup completes, the result is not passed to the helper and false is
            // returned.
            if (!setupComplete) {
                return false;
            }
        }
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isReady() {
        synchronized (inventoryLock) {
            return setupComplete && !setupInProgress;
        }
    }

    /**
     * True while setup is running.
     */
    public boolean isInitializing() {
        synchronized (inventoryLock) {
            return setupInProgress;
        }
    }

    /**
     * Each account change calls setup() on the shared instance, which declines while a setup is
     * running or after one succeeded.
     */
    private class AccountsListener implements OnAccountsUpdateListener {
        private AccountsListener() {
        }

        @Override
        public void onAccountsUpdated(Account[] accounts) {
            BillingManager.getInstance().setup("onAccountsUpdated()");
        }
    }

    /**
     * Walks the orders in state 3 once per run and sends each to the server: the port-out product
     * as an EnablePortOutRequest, other consumables as a PlanBalanceRequest, and subscriptions are
     * skipped. SKU details come from the current inventory and are null if none is loaded.
     */
    private class SyncThread extends Thread {
        private SyncThread() {
        }

        @Override
        public void run() {
            Cursor cursor = null;
            try {
                cursor = ContactDataAccess.queryByState((byte) 3);

                while (cursor.moveToNext()) {
                    String signature = cursor.getString(1);
                    PurchaseInfo2 purchase = new PurchaseInfo2("inapp", signature, cursor.getString(2),
                            (byte) cursor.getInt(2));

                    Product product = ProductCatalog.getProductForSku(purchase.getProductId());
                    if (!product.isSubscription()) {
                        if (product == ConsumableProduct.ENABLE_PORT_OUT) {
                            new EnablePortOutRequest(purchase, BillingManager.this.getSkuDetails(purchase.getProductId())).enqueue();
                        } else if (ProductCatalog.isConsumable(product)) {
                            new PlanBalanceRequest(purchase, BillingManager.this.getSkuDetails(purchase.getProductId())).enqueue();
                        }
                    }
                }
            } catch (JSONException e) {
                AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
            } finally {
                SqliteUtils.closeQuietly(cursor);
                // syncThread is cleared under syncLock before syncPending is checked, so the rerun
                // starts a new thread; sync() re-enters syncLock, which Java allows.
                synchronized (syncLock) {
                    syncThread = null;
                    if (syncPending) {
                        syncPending = false;
                        sync();
                    }
                }
            }
        }
    }
}
