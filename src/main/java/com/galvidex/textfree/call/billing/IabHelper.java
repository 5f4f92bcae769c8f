/*
 * Wraps the store's billing service in a bind-then-use lifecycle: startSetup binds and checks
 * support, and keeps the service only when the in-app check answers 0. After that,
 * launchPurchaseFlow, queryInventory, queryInventoryAsync and consume talk to it. A purchase spans
 * two calls: launchPurchaseFlow saves the request code, item type and listener, and
 * handleActivityResult later reads and clears them. startAsync and endAsync guard a single flag,
 * so a purchase or refresh started before endAsync throws. dispose is final: it unbinds, clears
 * the pending listener, and makes store() and connectedStore() fail from then on.
 */
package com.galvidex.textfree.call.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.core.BillingResult;
import app.core.Inventory;
import app.core.InventoryRefreshTask;
import app.core.PortingInfo;
import app.core.PurchaseInfo2;

/**
 * The app's link to the store's in-app billing service (version 3 of its interface): binds the service,
 * reads the purchases and product details into an Inventory, starts the store's purchase screen and
 * consumes purchases. A purchase counts only when its signature verifies with the app's public key.
 * Item types are "inapp" and "subs". One asynchronous operation (an inventory refresh or a purchase) runs
 * at a time; it ends with endAsync.
 */
public class IabHelper {

    /**
     * Passed as the interface version to every store call, including the support checks at setup.
     */
    private static final int API_VERSION = 3;

    /** Results of the helper itself, next to the store's own codes 0 to 8. */
    static final int RESULT_REMOTE_EXCEPTION = -1001;
    /**
     * Each of these negative codes gets its own text in getResponseDesc.
     */
    static final int RESULT_BAD_RESPONSE = -1002;
    static final int RESULT_VERIFICATION_FAILED = -1003;
    static final int RESULT_SEND_INTENT_FAILED = -1004;
    static final int RESULT_USER_CANCELLED = -1005;
    static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int RESULT_MISSING_TOKEN = -1007;

    private final Context context;
    private final String publicKey;
    /**
     * Kept so a later startSetup or dropConnection can unbind this same connection; null while
     * nothing is bound.
     */
    private ServiceConnection connection;
    /**
     * Volatile because queryInventory may run on the refresh thread. It is non-null only between a
     * successful setup and a disconnect, drop or dispose.
     */
    private volatile IInAppBillingService service;
    /**
     * Filled in at setup; while it is false, queryInventory skips subscriptions entirely.
     */
    private boolean subscriptionsSupported;
    /**
     * Read and written only inside the synchronized startAsync and endAsync; asyncOperation names
     * the running operation for the exception text.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /** Set by dispose; a refresh still running then delivers nothing. */
    public volatile boolean disposed;

    /**
     * State of the one pending purchase, set when the purchase screen starts and read by
     * handleActivityResult. A non-null purchaseListener is also the marker that a purchase is
     * pending.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, PurchaseInfo2 info);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the helper holds no activity, and so bindService and
        // unbindService go through the same context.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds the store's billing service. The listener hears on the main thread whether billing (and
     * subscriptions) can be used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed");
        }
        // A repeated setup first unbinds the earlier connection, so bindings do not pile up.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and its listener is then
                // never called.
                if (disposed) {
                    return;
                }
                IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
                // When the binder yields no interface, the binding is dropped and setup reports
                // code 3, billing unavailable.
                if (store == null) {
                    dropConnection();
                    listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    String packageName = context.getPackageName();
                    int response = store.isBillingSupported(API_VERSION, packageName, "inapp");
                    // Any non-zero answer for in-app items fails setup with the store's own code
                    // and unbinds.
                    if (response != 0) {
                        dropConnection();
                        listener.onIabSetupFinished(new BillingResult(response, "Error checking for billing support."));
                        return;
                    }
                    // Subscription support is optional: a non-zero answer only clears the flag,
                    // and setup still succeeds.
                    subscriptionsSupported = store.isBillingSupported(API_VERSION, packageName, "subs") == 0;
                    // Assigned only after both checks pass, so until then store() and
                    // connectedStore() keep refusing.
                    service = store;
                } catch (RemoteException e) {
                    dropConnection();
                    listener.onIabSetupFinished(new BillingResult(RESULT_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is cleared; the connection stays bound. If the system
                // reconnects, onServiceConnected runs again and the listener hears a second setup
                // result.
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService may throw SecurityException when binding is refused; that counts the
            // same as not bound.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Cleared so that dropConnection never unbinds a connection that was never bound.
            connection = null;
            // Told on the main thread, like a connection that fails, not inside the caller's call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                }
            });
        }
    }

    /**
     * Unbinds if bound and clears the service; subscriptionsSupported keeps its last value.
     */
    private void dropConnection() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    public boolean isSubscriptionSupported() {
        return subscriptionsSupported;
    }

    /**
     * Unbinds the service. The helper cannot be used again, and a refresh that is still running reports
     * nothing.
     */
    public void dispose() {
        // Set before unbinding, so a connection callback or refresh that checks it stops. The
        // async flag is not reset here.
        disposed = true;
        dropConnection();
        purchaseListener = null;
    }

    /**
     * Used by the entry points that expect a ready helper: misuse throws the unchecked
     * IllegalStateException, unlike connectedStore, which throws the checked IabException.
     */
    private IInAppBillingService store() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed");
        }
        if (service == null) {
            throw new IllegalStateException("IabHelper is not set up");
        }
        return service;
    }

    /**
     * The store for the calls that report failures as IabException, which may run on another thread
     * after the service went away.
     */
    private IInAppBillingService connectedStore() throws IabException {
        // Read once into a local, so a disconnect on another thread between the check and the
        // store calls cannot make it null midway.
        IInAppBillingService store = service;
        if (disposed || store == null) {
            throw new IabException(3, "Billing service is not connected.");
        }
        return store;
    }

    private synchronized void startAsync(String operation) {
        // A second operation before endAsync throws and names both. For example, a refresh during
        // a purchase gives "Can't start refresh inventory: launchPurchaseFlow is in progress".
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    public synchronized void endAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /**
     * Opens the store's purchase screen for the SKU; its answer comes back through handleActivityResult
     * with requestCode. The store gives no purchase screen when it answers with an error code: the
     * listener then hears it at once. oldSkus are SKUs the new subscription would replace; callers pass
     * none.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // store() runs before startAsync, so a helper that is not set up throws without leaving
        // the async flag set.
        IInAppBillingService store = store();
        startAsync("launchPurchaseFlow");
        BillingResult failure;
        try {
            Bundle buyIntentBundle = store.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // Code 0 means the bundle carries a BUY_INTENT; any other code is reported without
            // showing a purchase screen.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Saved only on success: handleActivityResult matches against the request code and
                // needs the item type to build the purchase.
                purchaseRequestCode = requestCode;
                purchaseItemType = itemType;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // The async flag stays set until handleActivityResult takes the store's answer.
                return;
            }
            failure = new BillingResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new BillingResult(RESULT_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // A non-zero code and both caught exceptions end here. The flag and pending listener are
        // cleared before the listener hears the failure, so it can start another operation from
        // inside the callback.
        endAsync();
        purchaseListener = null;
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Takes the store's answer to the purchase screen. False when the result belongs to another request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no purchase pending, is left
        // to the caller. Once one answer is taken the listener is null, so a repeat returns false.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Cleared before any listener call, so the listener may launch the next operation.
        endAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as 0.
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // There are four outcomes: OK with code 0 goes on to parse and verify, OK with another
        // code passes that code on, cancel maps to -1005, and any other result code maps to -1006.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new BillingResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            PurchaseInfo2 purchase;
            try {
                // Parsed before verification, so a failed signature check can still hand the
                // parsed purchase to the listener; no other failure passes a purchase.
                purchase = new PurchaseInfo2(purchaseItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getProductId()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new BillingResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned purchases of both types and, with querySkuDetails, the store's details of the owned
     * SKUs and of the given ones. Runs the store calls on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        // Fails with IabException code 3 when disposed or not connected, before any store call is
        // made.
        IInAppBillingService store = connectedStore();
        Inventory inv = new Inventory();
        try {
            // In-app purchases are read before their details, so querySkuDetails can include the
            // SKUs just found.
            queryPurchases(store, inv, "inapp");
            if (querySkuDetails) {
                querySkuDetails(store, inv, "inapp", moreItemSkus);
            }
            if (subscriptionsSupported) {
                queryPurchases(store, inv, "subs");
                if (querySkuDetails) {
                    querySkuDetails(store, inv, "subs", moreSubsSkus);
                }
            }
        } catch (RemoteException e) {
            // Only these two are translated into the helper's codes; an IabException thrown by
            // queryPurchases or querySkuDetails with the store's code passes through unchanged.
            throw new IabException(RESULT_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(RESULT_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inv;
    }

    /**
     * Refreshes the inventory on a background thread; the listener hears the result on the calling
     * thread's looper.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus,
            QueryInventoryListener listener) {
        // Called only for its checks: it throws on a disposed or unset helper before the flag is
        // set and the thread starts.
        store();
        startAsync("refresh inventory");
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. The task gets this helper, the query arguments, the listener and that
        // handler.
        new Thread(new InventoryRefreshTask(this, querySkuDetails, moreItemSkus, moreSubsSkus, listener, new Handler())).start();
    }

    private void queryPurchases(IInAppBillingService store, Inventory inv, String itemType)
            throws RemoteException, JSONException, IabException {
        String continueToken = null;
        // Pages through the purchases: each reply may carry a continuation token that asks for the
        // next page, and a null or empty token ends the loop.
        do {
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // If either list is missing, the whole refresh fails with -1002.
            if (dataList == null || signatureList == null) {
                throw new IabException(RESULT_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // Purchase data and signature are paired by their index in the two lists.
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature does not verify is left out of the inventory.
                if (verifyPurchase(purchaseData, signature)) {
                    inv.addPurchase(new PurchaseInfo2(itemType, purchaseData, signature));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(IInAppBillingService store, Inventory inv, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        // The query list is the owned SKUs of this type plus moreSkus, without duplicates and in
        // first-seen order. For example, owned A with moreSkus B and A gives A, B.
        ArrayList<String> skus = new ArrayList<String>();
        for (PurchaseInfo2 purchase : inv.getAllPurchases()) {
            if (itemType.equals(purchase.getItemType()) && !skus.contains(purchase.getProductId())) {
                skus.add(purchase.getProductId());
            }
        }
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With no SKUs there is no store call, and this type gets no details.
        if (skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = store.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != 0) {
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            throw new IabException(RESULT_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain DETAILS_LIST.");
        }
        // Each JSON entry becomes one PortingInfo of this item type in the inventory.
        for (String json : detailsList) {
            inv.addSkuDetails(new PortingInfo(itemType, json));
        }
    }

    /**
     * Consumes an in-app purchase so it can be bought again. Subscriptions cannot be consumed.
     */
    public void consume(PurchaseInfo2 purchase) throws IabException {
        // All checks come before the store call: a disconnected helper gives code 3, a
        // subscription gives -1002, and a missing token gives -1007.
        IInAppBillingService store = connectedStore();
        if (!"inapp".equals(purchase.getItemType())) {
            throw new IabException(RESULT_BAD_RESPONSE, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new IabException(RESULT_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getProductId());
        }
        try {
            int response = store.consumePurchase(API_VERSION, context.getPackageName(), token);
            // The store's non-zero code is carried in the exception. It is not a RemoteException,
            // so it leaves the try unchanged.
            if (response != 0) {
                throw new IabException(response, "Error consuming sku " + purchase.getProductId());
            }
        } catch (RemoteException e) {
            throw new IabException(RESULT_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * SHA1withRSA over the purchase JSON with the app's X.509 public key. An empty key, data or signature
     * never verifies.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from Base64 on every call. The signature is also Base64 and is
            // checked against the UTF-8 bytes of the purchase JSON.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives texts for the store's codes 0 to 8 and for the helper's negative codes. Any other
     * value becomes the number followed by ":Unknown", so 42 gives "42:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "User Canceled";
            case 2:
                return "Service Unavailable";
            case 3:
                return "Billing Unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer Error";
            case 6:
                return "Error";
            case 7:
                return "Item Already Owned";
            case 8:
                return "Item not owned";
            case RESULT_REMOTE_EXCEPTION:
                return "Remote exception during initialization";
            case RESULT_BAD_RESPONSE:
                return "Bad response received";
            case RESULT_VERIFICATION_FAILED:
                return "Purchase signature verification failed";
            case RESULT_SEND_INTENT_FAILED:
                return "Send intent failed";
            case RESULT_USER_CANCELLED:
                return "User cancelled";
            case RESULT_UNKNOWN_PURCHASE_RESPONSE:
                return "Unknown purchase response";
            case RESULT_MISSING_TOKEN:
                return "Missing token";
            default:
                return code + ":Unknown";
        }
    }
}
