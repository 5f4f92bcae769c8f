/*
 * Requests an ad from the ad server and reports the outcome to an AdEventListener. requestAd
 * starts a timeout timer and, if LocationProvider says the parameters aren't ready yet, defers;
 * onResourcesAvailable then calls requestAd again. Otherwise sendRequest posts a form to baseUrl +
 * "/rich/" + tag, and the HTTP result comes back in onResponse or onFailure. A good body is parsed
 * into a JsonAdResponse, and its first ad becomes an AdInstance that loads itself and reports back
 * through the AdStatusListener callbacks. While timeoutTimer is null or finished, late responses
 * and errors are dropped, and errors that are accepted are posted to the main thread through
 * handler.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.melsadex.adserver.parser.json.JsonAdResponse;
import tv.melsadex.utils.MelsadexError;

public class AdServerClient implements LocationProvider.ResourceListener, AdStatusListener, HttpCallback
{
    /**
     * Fixed from SdkSettings; buildUrl appends the path and tag to it.
     */
    private String baseUrl = SdkSettings.adServerUrl;
    /**
     * The constructor always overwrites this default with its argument.
     */
    private int timeoutMillis = 7000;

    /**
     * Places to receive callbacks.
     */
    private TrackingUrlListener listener;

    /**
     * Android Context.
     */
    private Context context;

    /**
     * Asynchronous object to get ads.
     */
    HttpCall httpCall;

    /**
     * Unique HttpClient Builder.
     */
    private HttpClientBuilder httpClientBuilder;
    /**
     * Creates one HttpCall per request, with the same timeout that drives timeoutTimer.
     */
    private HttpClient callFactory;

    /**
     * Melsadex adInstance returned by the server.
     */
    AdInstance adInstance;

    /**
     * Listener to melsadex ad server events.
     */
    AdEventListener adListener;

    /**
     * Timer to handle AdServer timeout.
     */
    FinishCallbackTimer timeoutTimer;

    /**
     * Handler to post callbacks on the main thread.
     */
    Handler handler;

    static String TAG = "AdServerClient";

    /**
     * True only while a requestAd call is deferred until the parameters are ready, so
     * onResourcesAvailable knows to retry it.
     */
    private boolean waitingForParams;

    private LocationProvider resourceChecker;

    private String tag;
    private String tagType;
    private AdParamsProvider paramsProvider;
    /**
     * Set by cancel and cleared by requestAd; onFailure reads it so that a failure caused by
     * cancelling is only logged, not reported.
     */
    private boolean cancelled;
    /**
     * Set when the loading ad reports VAST content; AdServerTimeoutTimer reads it to report
     * VastParseTimeout instead of Timeout. It is cleared on error, on connection loss and on
     * cancel.
     */
    boolean vastDetected;


    /**
     * Registers this client with LocationProvider and starts it at once, so parameter readiness
     * can arrive through onResourcesAvailable before any requestAd.
     */
    public AdServerClient(Context context, TrackingUrlListener listener, int timeoutMillis)
    {
        this.context = context;
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;

        DeviceInfo.getUserAgent(context);

        // Bound to the main looper, so every runnable posted from the HTTP callbacks runs on the
        // main thread.
        handler = new Handler(this.context.getMainLooper());

        resourceChecker = new LocationProvider(context, this);
        resourceChecker.startListening();
        waitingForParams = false;
        vastDetected = false;

        httpClientBuilder = new HttpClientBuilder();
        callFactory = httpClientBuilder.createClient();
        if (callFactory == null)
            throw new NullPointerException("Unable to instantiate a " + HttpClient.class.getSimpleName());

        // The HTTP timeout matches the timer's, so the network call and the overall request share
        // the same time budget.
        callFactory.setTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private String buildUrl()
    {
        // For example, the tag "home" gives baseUrl + "/rich/home?responseSerialization=v2".
        return baseUrl + "/rich/" + tag + "?responseSerialization=v2";
    }

    /**
     * Stopping the timer makes a response that arrives later get its body closed unread, and the
     * cancelled flag keeps the resulting failure from being reported.
     */
    public void cancel()
    {
        SdkLog.debug(TAG, "Cancel AdServer call");
        cancelled = true;
        if (httpCall != null)
        {
            // Cancel the pending call in a background thread
            Thread cancelThread = new Thread(new CallCancelRunnable(this));
            cancelThread.start();
        }

        if (timeoutTimer != null)
            timeoutTimer.cancel();
        waitingForParams = false;
        vastDetected = false;
    }

    /**
     * Set melsadex tag & tagType.
     *
     * @param tag     The tag for the productionClient.
     * @param tagType Type of the tag.
     */
    public void setTagAndType(String tag, String tagType)
    {
        this.tagType = tagType;
        this.tag = tag;
    }

    /**
     * Set a Parameter provider interface.
     *
     * @param paramsProvider interface which override fillParams method to add additional value in http request.
     */
    public void setParamsProvider(AdParamsProvider paramsProvider)
    {
        this.paramsProvider = paramsProvider;
    }

    /**
     * The provider fills the map first and tag and tagType are put afterwards, so any "tag" or
     * "tagType" entries the provider adds are overwritten.
     */
    Map<String, String> buildParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        if (paramsProvider != null)
            paramsProvider.fillParams(params);
        params.put("tag", tag);
        params.put("tagType", tagType);

        SdkLog.debug(TAG, "Call to createMultipartForm with url: " + buildUrl() + " & params: " + params.toString());
        return params;
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) throws IOException
    {
        // A response is only handled while the request is still timed; after a timeout or cancel,
        // its body is just closed.
        if (timeoutTimer != null && !timeoutTimer.isFinished())
        {
            // Ensure we have a valid server response
            if (!response.isSuccessful())
            {
                SdkLog.error2(TAG, "The server return an invalid response");
                // The runnable is posted before the body is closed, and it only reads the response
                // status.
                handler.post(new BadResponseRunnable(this, response));
                response.body().close();
            } else
            {
                handleResponse(response.body().bytes());
            }
        }
        else
        {
            response.body().close();
        }
    }

    /**
     * Maps each outcome to one result: an unparseable body gives AdServerBadResponse, a response
     * without an ad gives NotFilled, and an ad the factory can't build gives AdServerBadResponse.
     * Only the first ad is used, and each error goes through onError.
     */
    public void handleResponse(byte[] bytesResponse)
    {
        JsonAdResponse adResponse = parseResponse(bytesResponse);

        if (adResponse != null && adResponse.hasAd())
        {
            SdkLog.debug(TAG, "adResponse parsed : " + adResponse.toString());
            adInstance = AdInstanceFactory.create(tag, adResponse.getAds().get(0), this);

            if (adInstance != null)
            {
                adInstance.load(context);
            } else
            {
                MelsadexError error = MelsadexError.AdServerBadResponse;
                SdkLog.error2(TAG, "Not compatible ad type");
                onError(error);
            }
        } else
        {
            MelsadexError error;
            if (adResponse == null)
            {
                error = MelsadexError.AdServerBadResponse;
                SdkLog.error2(TAG, "Ad Server bad response");
            } else if (!adResponse.hasAd())
            {
                error = MelsadexError.NotFilled;
                SdkLog.error2(TAG, "Not filled");
            } else
            {
                error = MelsadexError.AdServerBadResponse;
                SdkLog.error2(TAG, "Not compatible ad type");
            }

            onError(error);
        }
    }

    /**
     * Ignored when no timed request is running; otherwise it stops the timer and reports on the
     * main thread.
     */
    @Override
    public void onConnectionLost()
    {
        if (timeoutTimer == null || timeoutTimer.isFinished())
            return;
        vastDetected = false;
        timeoutTimer.cancel();
        handler.post(new AdCallbackRunnable(this));
    }

    /**
     * Returns without any callback unless setTagAndType has set both values first.
     */
    public void requestAd(AdEventListener listener)
    {
        cancelled = false;
        if (tag == null || tagType == null)
            return;

        adListener = listener;

        // A timer is only created when none exists, so the retry from onResourcesAvailable keeps
        // the original deadline.
        if (timeoutTimer == null)
        {
            timeoutTimer = new AdServerTimeoutTimer(this, timeoutMillis);
            timeoutTimer.start();
        }

        // Wait additionals parameters to succeed
        if (!resourceChecker.areParamsReady())
        {
            SdkLog.info(TAG, "Waiting for additionals parameters to succed");
            waitingForParams = true;
            return;
        }

        // Fail to load parameters
        if (!resourceChecker.areResourcesAvailable())
        {
            MelsadexError error = MelsadexError.InternalError;
            error.setAdditionalError("All ressources not available");
            adListener.onError(error);
            timeoutTimer.cancel();
            return;
        }
        // Send request to AdServer
        waitingForParams = false;
        // sendRequest returns false only when there is no connected network.
        if (!sendRequest(this))
        {
            SdkLog.error2(TAG, "Server not reachable");
            MelsadexError.ConnectionError.setAdditionalError(null);
            adListener.onError(MelsadexError.ConnectionError);
            timeoutTimer.cancel();
        }

    }

    /**
     * Returns false only when the device has no connected network. When no request builder is
     * available, the failure goes to callback.onFailure and true is returned so that requestAd
     * doesn't report a second error. Otherwise the call is queued and the result arrives
     * asynchronously in the callback, and httpCall is kept so that cancel can reach it.
     */
    protected boolean sendRequest(HttpCallback callback)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected)
        {
            SdkLog.error2(TAG, "No network connection");
            return false;
        }

        HttpRequest.HttpRequestBuilder requestBuilder = httpClientBuilder.newRequestBuilder();
        if (requestBuilder == null)
        {
            callback.onFailure(null, new NullPointerException("Unable to instantiate a " + HttpRequest.HttpRequestBuilder.class.getSimpleName()));
            return true;
        }

        HttpRequest request = requestBuilder
                .url(buildUrl())
                .formParams(buildParams())
                .header("User-Agent", DeviceInfo.getUserAgent(context))
                .build();

        httpCall = callFactory.newCall(request);
        httpCall.enqueue(callback);

        return true;
    }

    /**
     * Decodes the bytes as UTF-8 and parses the JSON; any exception gives null, which
     * handleResponse reports as AdServerBadResponse.
     */
    JsonAdResponse parseResponse(byte[] bytesResponse)
    {
        GsonParser gson = new GsonParser();
        String jsonResponse;
        JsonAdResponse jsonAdResponse;
        try
        {
            jsonResponse = new String(bytesResponse, "UTF-8");
            jsonAdResponse = gson.fromJson(jsonResponse, JsonAdResponse.class);
        } catch (Exception e)
        {
            SdkLog.errorWithException(TAG, "Unable to parse the json", e);
            return null;
        }

        return jsonAdResponse;
    }

    /**
     * Called by LocationProvider. If the parameters are still incomplete, the request fails with
     * InternalError; it is only retried if a requestAd was deferred.
     */
    @Override
    public void onResourcesAvailable()
    {
        // Some parameters are not correctly fetched
        if (!resourceChecker.areParamsReady() || !resourceChecker.areResourcesAvailable())
        {
            SdkLog.error2(TAG, "All parameters ressources are not available");
            if (timeoutTimer != null)
                timeoutTimer.cancel();
            MelsadexError.InternalError.setAdditionalError(null);
            if (adListener != null)
                adListener.onError(MelsadexError.InternalError);
            return;
        }

        if (waitingForParams)
            requestAd(adListener);
    }

    @Override
    public void onMessage(String message)
    {
        // Passes each message straight to the TrackingUrlListener.
        listener.onUrl(message);
    }

    @Override
    public void onVastDetected()
    {
        vastDetected = true;
    }

    /**
     * Unlike onResponse, this doesn't check the timer; only the cancelled flag decides whether the
     * failure is reported.
     */
    @Override
    public void onFailure(HttpCall call, Exception e)
    {
        if (cancelled)
            SdkLog.info(TAG, "Request cancelled");
        else
        {
            SdkLog.errorWithException(TAG, "Ad server fail to respond", e);
            handler.post(new AdFailureRunnable(this, e));
        }
    }

    /**
     * Entry point for errors from handleResponse and from the loading AdInstance, with the same
     * guard as onConnectionLost.
     */
    @Override
    public void onError(MelsadexError melsadexError)
    {
        if (timeoutTimer == null || timeoutTimer.isFinished())
            return;
        vastDetected = false;
        timeoutTimer.cancel();
        handler.post(new AdErrorRunnable(this, melsadexError));
    }
}
