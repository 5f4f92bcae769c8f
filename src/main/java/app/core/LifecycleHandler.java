package app.core;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the reward ("minutes") networks of the ad library in step with the app: which of them
 * are set up, the activity they run in, and the callers waiting for a network's SDK to be ready.
 * The networks are the platform selector's; a network is ready once registered, either when
 * minutes start or when an ad of it registers it directly. Waiting callers are told when it is,
 * or told of failure when minutes stop; while minutes are stopped, a caller is told of failure at once.
 */
public class LifecycleHandler {

    private final Set<AdNetwork> registered = EnumSet.noneOf(AdNetwork.class);
    private final Map<AdNetwork, List<TapjoySdk.SdkInitListener>> waiting = new HashMap<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private boolean minutesStopped;

    public void onActivityCreated(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void onActivityResumed(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[LifecycleHandler] Paused " + activity.getClass().getSimpleName());
    }

    public void onActivityDestroyed(Activity activity) {
        if (this.activity.get() == activity) {
            this.activity = new WeakReference<>(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[LifecycleHandler] Activity result " + requestCode + "/" + resultCode + " in " + activity.getClass().getSimpleName());
    }

    /**
     * Starts minutes when the app's user can earn them, stops them otherwise.
     */
    public void configureMinutes() {
        AdlibManager manager = AdlibManager.getInstance();
        if (manager.isRewardEnabled() && manager.getConfig().isMinutesEnabled() && !manager.isHideAds()) {
            startMinutes();
        } else {
            stopMinutes();
        }
    }

    /**
     * Registers every network of the platform's selector.
     */
    public synchronized void startMinutes() {
        NetworkSelector selector = AdlibManager.getInstance().getAdPolicyParams().getSelector();
        if (selector == null) {
            AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[LifecycleHandler] No minutes networks for this platform");
            return;
        }
        minutesStopped = false;
        for (AdNetwork network : selector.getNetworks()) {
            register(network);
        }
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.SDK, "[LifecycleHandler] Minutes started: " + registered);
    }

    /**
     * Unregisters every network; callers still waiting are told the SDK will not be ready.
     */
    public void stopMinutes() {
        List<TapjoySdk.SdkInitListener> failed = new ArrayList<>();
        synchronized (this) {
            minutesStopped = true;
            registered.clear();
            for (List<TapjoySdk.SdkInitListener> listeners : waiting.values()) {
                failed.addAll(listeners);
            }
            waiting.clear();
        }
        for (TapjoySdk.SdkInitListener listener : failed) {
            listener.onFailure();
        }
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.SDK, "[LifecycleHandler] Minutes stopped");
    }

    public synchronized boolean isNetworkEnabled(AdNetwork network) {
        return registered.contains(network);
    }

    public void register(AdNetwork network) {
        List<TapjoySdk.SdkInitListener> ready;
        synchronized (this) {
            registered.add(network);
            ready = waiting.remove(network);
        }
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "[LifecycleHandler] Registered " + network.getType());
        if (ready != null) {
            for (TapjoySdk.SdkInitListener listener : ready) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Tells the listener at once when the network is ready or minutes are stopped, else when it gets registered.
     */
    public void requestSdk(AdNetwork network, TapjoySdk.SdkInitListener listener) {
        boolean ready;
        synchronized (this) {
            ready = registered.contains(network);
            if (!ready && !minutesStopped) {
                List<TapjoySdk.SdkInitListener> listeners = waiting.get(network);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    waiting.put(network, listeners);
                }
                listeners.add(listener);
                return;
            }
        }
        if (ready) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    public void registerNetwork(AdNetwork network, TapjoySdk.SdkInitListener listener) {
        requestSdk(network, listener);
    }
}
