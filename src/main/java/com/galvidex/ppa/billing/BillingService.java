package com.galvidex.ppa.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;

import app.core.AppLogger;
import unnamed.BillingConstants;
import unnamed.BillingConstants.ResponseCode;
import unnamed.BillingUtils;
import unnamed.MarketBillingInterface;
import unnamed.NonceGenerator;
import unnamed.PurchaseData;
import unnamed.PurchaseProcessor;
import unnamed.ReceivedPurchaseQueue;

/**
 * Started service that relays in-app billing intents to the Market billing service. onBind returns
 * null, so clients only reach it through onStartCommand. State is static, so the connection and
 * queued requests are shared by every instance.
 */
public class BillingService extends Service implements ServiceConnection
{
    private static MarketBillingInterface billingService;

    /**
     * The list of requests that we would like to execute, but we can't since
     * the billing service hasn't been bound yet. If the service is unbound when
     * we receive an Intent, we queue up the request(s) here.
     */
    private static LinkedList<BillingRequest> pendingRequests =
        new LinkedList<BillingRequest>();

    /** The map of request IDs to requests that we're waiting for a response to. */
    private static HashMap<Long, BillingRequest> requestsById =
        new HashMap<Long, BillingRequest>();

    public void attachContext(Context context)
    {
        // Gives an instance that the system did not create a base context, so Context calls such
        // as bindService and getPackageName can be made on it.
        this.attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        handleCommand2(intent, startId);
        // 0 is START_STICKY_COMPATIBILITY.
        return 0;
    }

    public void handleCommand2(Intent intent, int startId)
    {
        final String action = intent.getAction();
        AppLogger.getLogger().info("handleCommand() action: " + action);
        // Actions other than these four are ignored.
        if ("com.galvidex.ppa.CONFIRM_NOTIFICATION".equals(action))
        {
            confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
        }
        else if ("com.galvidex.ppa.GET_PURCHASE_INFORMATION".equals(action))
        {
            // The single notification ID is wrapped in a one-element array to share the multi-ID
            // request path.
            getPurchaseInformation(startId, new String[] { intent.getStringExtra("notification_id") });
        }
        else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
        {
            purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
        {
            // A missing request_id gives -1, which never matches a stored request because only IDs
            // >= 0 are stored. A missing response_code falls back to RESULT_ERROR's ordinal, since
            // fromInt maps by ordinal.
            responseReceived(intent.getLongExtra("request_id", -1), ResponseCode.fromInt(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
        }
    }

    /**
     * Binds to the MarketBillingService and returns true if the bind
     * succeeded.
     *
     * @return true if the bind succeeded; false otherwise
     */
    private boolean bindToMarketService()
    {
        try
        {
            AppLogger.getLogger().info("binding to Market billing service");
            // true means only that binding started. The connection arrives later in
            // onServiceConnected, which drains pendingRequests.
            boolean bindResult =
                bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"),
                        this,
                        BIND_AUTO_CREATE);
            if (bindResult)
            {
                return true;
            }
            else
            {
                AppLogger.getLogger().severe("Could not bind to service.");
            }
        }
        catch (SecurityException e)
        {
            // A SecurityException is treated like a failed bind, so the caller sees false.
            AppLogger.getLogger().severe("Security exception: " + e);
        }
        return false;
    }

    /**
     * Checks if in-app billing is supported.
     *
     * @return true if the request was sent or queued up for sending
     */
    public boolean checkBillingSupported()
    {
        return new CheckBillingSupported().execute();
    }

    /**
     * Requests that the given item be offered to the user for purchase.
     *
     * @param productId the ID of the item to offer
     * @param developerPayload optional developer-specified information
     * for accounting to save along with the purchase.
     * @return false if there was an error connecting to the billing service
     */
    public boolean requestPurchase(String productId, String developerPayload)
    {
        return new RequestPurchase(productId, developerPayload).execute();
    }

    /**
     * Confirms receipt of the specified notifications.
     *
     * @param startId an identifier for the invocation instance of this service
     * @param notifyIds the list of "notifyId" values to confirm
     * @return true if the request was sent or queued up for sending
     */
    private boolean confirmNotifications(int startId, String[] notifyIds)
    {
        return new ConfirmNotifications(startId, notifyIds).execute();
    }

    /**
     * Sends a request for the purchase information of the given notifications.
     *
     * @param startId an identifier for the invocation instance of this service
     * @param notifyIds the list of "notifyId" values that specify the
     * purchases for which information is being requested
     * @return true if the request was sent or queued up for sending
     */
    private boolean getPurchaseInformation(int startId, String[] notifyIds)
    {
        return new GetPurchaseInformation(startId, notifyIds).execute();
    }

    /**
     * Called when we receive a PURCHASE_STATE_CHANGE Intent.
     *
     * @param startId an identifier for the invocation instance of this service
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature of the signed JSON string (signed, not encrypted)
     */
    private void purchaseStateChanged(int startId, String signedData, String signature)
    {
        AppLogger.getLogger().log(Level.INFO, "In-App Billing: Received purchase from play store: signedData: " + signedData + ", signature:" + signature);
        PurchaseData data = new PurchaseData();
        data.setSignedData(signedData);
        data.setSignature(signature);
        // The signed data is queued and handed to PurchaseProcessor as is. No signature check
        // happens here.
        ReceivedPurchaseQueue.getInstance().add(data, false);
        PurchaseProcessor.getInstance().process();
    }

    /** Called when we receive a RESPONSE_CODE Intent. */
    private void responseReceived(long requestId,
            ResponseCode responseCode)
    {
        BillingRequest request = requestsById.get(Long.valueOf(requestId));
        if (request != null)
        {
            AppLogger.getLogger().info(request.getClass().getSimpleName() + ": " + responseCode);
            request.onResponseCode(responseCode);
        }
        // The entry is removed whether or not it was found, so each request ID is answered at most
        // once.
        requestsById.remove(requestId);
    }

    /** Binds to the MarketBillingService and processes any pending requests. */
    private void processPendingRequests()
    {
        // Stays -1 while only requests with startId -1 are sent, and then the service is not
        // stopped.
        int maxStartId = -1;
        while (true)
        {
            // peek rather than poll: a request leaves the queue only after it is sent, so a failed
            // one stays at the head for the next connection.
            BillingRequest request = pendingRequests.peek();
            if (request == null)
            {
                break;
            }
            if (request.sendRequest())
            {
                pendingRequests.remove();
                if (maxStartId < request.getStartId())
                {
                    maxStartId = request.getStartId();
                }
            }
            else
            {
                // The connection is gone. Rebinding leaves the rest of the queue to be drained by
                // the next onServiceConnected.
                bindToMarketService();
                return;
            }
        }
        if (maxStartId >= 0)
        {
            AppLogger.getLogger().info("stopping service, startId: " + maxStartId);
            // stopSelf(int) stops the service only if maxStartId is the most recent start ID, so a
            // newer start keeps it running.
            stopSelf(maxStartId);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        AppLogger.getLogger().info("Billing service connected");
        // Must be set before draining, because sendRequest reads this field.
        billingService = MarketBillingInterface.Stub.asInterface(service);
        processPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        AppLogger.getLogger().warning("Billing service disconnected");
        // Cleared so the next execute queues its request and rebinds instead of calling a dead
        // binder.
        billingService = null;
    }

    /**
     * The base class for all in-app billing requests.
     */
    abstract class BillingRequest
    {
        private final int startId;
        protected long requestId;

        /**
         * @param startId an identifier for the invocation instance of this
         *      request. We pass this to stopSelf so that the service knows
         *      when to stop itself.
         */
        public BillingRequest(int startId)
        {
            this.startId = startId;
        }

        /**
         * Returns the value that was passed to onStartCommand() when this
         * BillingService was started.
         */
        public int getStartId()
        {
            return startId;
        }

        /**
         * Executes this {@code BillingRequest}. If the service is
         * available, then we simply call {@link #sendRequest}. If the
         * service is not available, then we bind to the service and queue up
         * the request.
         *
         * @return true if the request was sent or queued up for sending
         */
        public boolean execute()
        {
            // Already connected: send now. Otherwise bind and queue. false means the bind failed,
            // and the request is dropped rather than queued.
            if (sendRequest())
            {
                return true;
            }
            if (bindToMarketService())
            {
                // send the request once we connect to the service
                pendingRequests.add(this);
                return true;
            }

            return false;
        }

        /**
         * Called when this request must be executed after the billing service
         * becomes available. This inserts the request ID into our global
         * request map in {@code BillingService} upon success.
         *
         * @return true if the request was sent
         */
        public boolean sendRequest()
        {
            AppLogger.getLogger().info(this.getClass().getSimpleName());
            if (billingService != null)
            {
                try
                {
                    requestId = executeRequest();
                    AppLogger.getLogger().info("request id: " + requestId);
                    // A negative ID, such as NO_REQUEST_ID, means no RESPONSE_CODE is expected.
                    // The request still counts as sent.
                    if (requestId >= 0)
                    {
                        requestsById.put(requestId, this);
                    }
                    return true;
                }
                catch (RemoteException e)
                {
                    onRemoteException(e);
                }
            }
            return false;
        }

        /**
         * Runs this request on the billing service. This method is called after
         * the billing service is connected. See {@link #sendRequest}.
         * This method must return a request ID that will be used to associate
         * the request with the asynchronous response. Valid request IDs are
         * greater than or equal to 0.
         *
         * @return the request ID associated with this request ({@link #requestId})
         */
        protected abstract long executeRequest() throws RemoteException;

        /**
         * Called when the remote billing service crashes, connection can not be established, etc.
         *
         */
        protected void onRemoteException(RemoteException e)
        {
            AppLogger.getLogger().warning("remote billing service crashed");
            // Forces a rebind on the next execute.
            billingService = null;
        }

        /**
         * Called when the response code for this request is received. Does
         * nothing by default; subclasses can override this method if they need
         * to handle the response.
         */
        protected void onResponseCode(ResponseCode responseCode)
        {
        }

        /** Creates a request bundle for the given billing method. */
        protected Bundle makeRequestBundle(String method)
        {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            request.putInt("API_VERSION", 1);
            request.putString("PACKAGE_NAME", getPackageName());
            return request;
        }

        /** Logs the response code received for the specified request. */
        protected void logResponse(String request, Bundle response)
        {
            ResponseCode responseCode =
                ResponseCode.fromInt(response.getInt("RESPONSE_CODE"));
            AppLogger.getLogger().severe(request + " received " + responseCode.toString());
        }
    }

    /**
     * Wrapper class that checks if in-app billing is supported.
     */
    class CheckBillingSupported extends BillingRequest
    {
        public CheckBillingSupported()
        {
            // -1 as the startId means the service is not stopped
            // after executing this request.
            super(-1);
        }

        @Override
        protected long executeRequest() throws RemoteException
        {
            // The result comes back in the synchronous response bundle, not through a later
            // RESPONSE_CODE intent.
            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            Bundle response = billingService.sendBundle(request);
            int responseCode = response.getInt("RESPONSE_CODE");
            AppLogger.getLogger().info("CheckBillingSupported response code: " +
                    ResponseCode.fromInt(responseCode));
            // Compares against the ordinal, which relies on ResponseCode's order matching the
            // numeric codes.
            boolean billingSupported = (responseCode == ResponseCode.RESULT_OK.ordinal());
            BillingUtils.setBillingSupported(billingSupported);
            // Nothing is stored in requestsById for this request.
            return BillingConstants.NO_REQUEST_ID;
        }
    }

    /**
     * Wrapper class that requests a purchase.
     */
    public class RequestPurchase extends BillingRequest
    {
        public final String itemId;
        public final String developerPayload;

        public RequestPurchase(String itemId, String developerPayload)
        {
            // -1 as the startId means the service is not stopped
            // after executing this request.
            super(-1);
            this.itemId = itemId;
            this.developerPayload = developerPayload;
        }

        @Override
        protected long executeRequest() throws RemoteException
        {

            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", itemId);
            // The key is left out entirely when there is no payload.
            if (developerPayload != null)
            {
                request.putString("DEVELOPER_PAYLOAD", developerPayload);
            }

            Bundle response = billingService.sendBundle(request);
            PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
            // Without a purchase intent, no purchase flow is started and no response is awaited.
            if (pendingIntent == null)
            {
                AppLogger.getLogger().severe("Error with requestPurchase");
                return BillingConstants.NO_REQUEST_ID;
            }

            Intent intent = new Intent();
            BillingUtils.startPurchaseIntent(pendingIntent, intent);
            // This ID routes the later RESPONSE_CODE intent to onResponseCode.
            return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
        }

        @Override
        protected void onResponseCode(ResponseCode responseCode)
        {
            BillingUtils.sendResponseCode(BillingService.this, this, responseCode);
        }
    }

    /**
     * Wrapper class that confirms a list of notifications to the server.
     */
    class ConfirmNotifications extends BillingRequest
    {
        final String[] notificationIds;

        public ConfirmNotifications(int startId, String[] notifyIds)
        {
            // Unlike purchase and billing checks, this carries the real startId, so sending it
            // lets processPendingRequests stop the service.
            super(startId);
            this.notificationIds = notifyIds;
        }

        @Override
        protected long executeRequest() throws RemoteException
        {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notificationIds);
            Bundle response = billingService.sendBundle(request);
            String requestId = "confirmNotifications";
            logResponse(requestId, response);
            return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
        }
    }

    /**
     * Wrapper class that sends a GET_PURCHASE_INFORMATION message to the server.
     */
    class GetPurchaseInformation extends BillingRequest
    {
        final String[] notificationIds;
        /**
         * Kept in a field so onRemoteException can release the nonce that the failed call
         * generated.
         */
        long nonce;

        public GetPurchaseInformation(int startId, String[] notifyIds)
        {
            super(startId);
            notificationIds = notifyIds;
        }

        @Override
        protected long executeRequest() throws RemoteException
        {
            // A fresh nonce is generated on every send, including resends from the queue.
            nonce = NonceGenerator.generate();
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS",
                    notificationIds);
            Bundle response = billingService.sendBundle(request);
            logResponse("getPurchaseInformation", response);
            return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e)
        {
            super.onRemoteException(e);
            // The nonce is dropped because the request never reached the service.
            NonceGenerator.remove(nonce);
        }
    }

    public void disconnect()
    {
        try
        {
            // unbindService throws IllegalArgumentException when no binding exists, so calling
            // this while unbound is harmless.
            this.unbindService(this);
        }
        catch (IllegalArgumentException e)
        {
            // not bound; nothing to unbind
        }
    }
}
