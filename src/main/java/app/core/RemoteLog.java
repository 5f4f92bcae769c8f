/*
 * Sends sampled error and event records as asynchronous HTTP requests. The constructor starts a
 * settings fetch, and SettingsCallback later writes collectorUrl, samplingRate and both enabled
 * flags. Until that succeeds, enabled stays false and every log call is dropped. Each accepted
 * call builds a parameter map, in order filler entries, then os and event, then the caller's
 * pairs, and enqueues it to collectorUrl. RemoteLogCallback closes the response. One shared
 * instance is created by init and read back through getInstance.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Send logs to a SumoLogic server
 * <p/>
 * Errors: parameters passed when calling logError, plus "os" and "event" pairs:
 * <p/>
 * "os", "Android", "event", "error"
 * <p/>
 * Events: parameters passed when calling logEvent, plus "os" and "event" pairs:
 * <p/>
 * "os", "Android", "event", "eventName"
 */

@SuppressWarnings("unused")
public class RemoteLog {

    /**
     * These fields are package-private because SettingsCallback assigns them from the fetched
     * settings.
     */
    String moduleName;
    String appPackage;
    String collectorUrl = "";
    boolean enabled = false;
    boolean errorsEnabled = false;
    /**
     * Probability in the range 0 to 1 that a record is sent; 1 sends every record, since
     * nextDouble is always below 1.
     */
    double samplingRate = 0;
    private String apiKey;
    private HttpClientBuilder requestFactory;
    private HttpClient httpClient;
    private ParamsFiller paramsFiller;
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static RemoteLog instance = null;

    public RemoteLog(Context context, String apiKey, String moduleName) {
        if (context != null) {
            this.appPackage = context.getPackageName();
        }
        this.apiKey = apiKey;
        this.moduleName = moduleName;
        this.requestFactory = new HttpClientBuilder();
        this.httpClient = requestFactory.createClient();
        // Runs asynchronously, so the flags above stay at their defaults until the callback
        // completes.
        fetchSettings();
    }

    public static RemoteLog getInstance() {
        return instance;
    }

    /**
     * @return singleton instance
     */
    public static RemoteLog init(Context context, String apiKey) {
        if (instance == null) {
            instance = new RemoteLog(context, apiKey, "default");
        } else {
            if (context != null) {
                instance.appPackage = context.getPackageName();
            }
            instance.apiKey = apiKey;
        }
        return instance;
    }

    public void setContext(Context context) {
        // Needs a non-null context, unlike the constructor and init.
        appPackage = context.getPackageName();
    }

    public void setParamsFiller(ParamsFiller paramsFiller) {
        this.paramsFiller = paramsFiller;
    }

    public void logError(Object... params) {
        // Errors need both the general switch and the errors switch from the settings.
        if (!enabled || !errorsEnabled) return;
        if (!shouldSample()) return;
        final Map<String, String> map = buildParams("error", params);
        sendRequest(map);
    }

    public void logEvent(String event, Object... params) {
        if (!enabled) return;

        if (TextUtils.isEmpty(event)) return;

        if (!shouldSample()) return;
        final Map<String, String> map = buildParams(event, params);
        sendRequest(map);
    }

    private void fetchSettings() {
        if (apiKey == null)
            return;

        HttpRequest.HttpRequestBuilder builder = requestFactory.newRequestBuilder();
        if (builder == null)
            return;

        // The apiKey itself is used as the settings URL; a null builder or key leaves logging
        // disabled.
        HttpRequest request = builder.url(apiKey)
                .build();
        httpClient.newCall(request)
                .enqueue(new SettingsCallback(this));
    }

    private Map<String, String> buildParams(String event, Object... params) {
        final Map<String, String> map = new HashMap<String, String>();

        if (paramsFiller != null) {
            ParamsHolder holder = new ParamsHolder();
            paramsFiller.fill(holder);
            if (holder.values.size() > 0) {
                map.putAll(holder.values);
            }
        }

        // os type

        map.put("os", "Android");

        // event

        map.put("event", event);

        // params are read as key/value pairs

        String key = null;
        // Arguments alternate key, value. For ("tag", "x", "message") this puts tag=x and drops
        // the unpaired trailing "message". Nulls become empty strings, and a key named "os" or
        // "event" overwrites the entry set above.
        for (Object param : params) {
            if (param == null) {
                param = "";
            }
            if (key == null) {
                key = String.valueOf(param);
            } else {
                map.put(String.valueOf(key), String.valueOf(param));
                key = null;
            }
        }

        return map;
    }

    private boolean shouldSample() {
        // A fresh Random is created on each call.
        return new Random().nextDouble() <= samplingRate;
    }

    private void sendRequest(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder builder = requestFactory.newRequestBuilder();
        if (builder == null)
            return;

        HttpRequest request = builder.url(collectorUrl)
                .params(params)
                .build();

        httpClient.newCall(request)
                .enqueue(new RemoteLogCallback(this));
    }
}
