/*
 * Coordinates one full screen ad at a time: it requests an ad, then shows it if the spinner is
 * waiting or caches it for the next showOrFetchAd call. Results arrive from RequestDispatcher and
 * are copied onto this object's Handler, where message 2080 starts the spinner and loading and
 * message 2093 delivers the fetched holder. The spinnerShown flag is the shared state that decides
 * between showing and caching. A show can trigger a prefetch, whose result gets cached because the
 * spinner was just hidden.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.webkit.WebView;

public class FullScreenAdManager implements MessageListener, Handler.Callback {
	/**
	 * Bound to the Looper of the thread that constructs the manager; constructing it on a thread
	 * without a Looper throws.
	 */
	private Handler handler = new Handler(this);
	private AdHolderBase cachedAd;
	private AdHolderBase pendingVastAd;
	private WebView webView;
	private boolean spinnerShown;
	/**
	 * Evaluated once when the singleton is built, so AdlibManager's config must exist by then; a
	 * later change to the disabled state is not seen until destroy() and a new instance.
	 */
	private boolean prefetchAfterShow = !AdUtils.isDisabled(AdlibManager.getInstance().getConfig().getContext());
	
	private static FullScreenAdManager instance;
	
	private FullScreenAdManager() {
		registerHandler();
	}
	
	public static FullScreenAdManager getInstance() {
		if (instance == null) {
			instance = new FullScreenAdManager();
		}
		
		return instance;
	}
	
	public static boolean isCreated() {
		return instance != null;
	}
	
	public AdHolderBase getPendingVastAd() {
		return pendingVastAd;
	}
	
	public void setPendingVastAd(AdHolderBase pendingVastAd) {
		this.pendingVastAd = pendingVastAd;
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	private void registerHandler() {
		// 2093: full screen ad fetched
		RequestDispatcher.getInstance().addListener(2093, this);
	}
	
	/**
	 * A ready, unexpired cached ad is shown at once; an expired one is also removed from
	 * AdStorage, and in every other case the cache is cleared and a user-facing (non-prefetch)
	 * request starts.
	 */
	public void showOrFetchAd() {
		if (cachedAd != null && cachedAd.isReady()) {
			if (!cachedAd.isExpired()) {
				AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, String.format("Using cached ad: [adn=%s]", cachedAd.getRequest().getNetwork().getType()));
				showAd(cachedAd);
				
				return;
			} else {
				AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, String.format("Cached ad expired - discarding and fetching another ad [adn=%s]", cachedAd.getRequest().getNetwork().getType()));
				
				AdStorage.removeAd(AdlibManager.getInstance().getConfig().getContext(), cachedAd.getRequest());
			}
		}
		
		cachedAd = null;
		
		requestAd(false);
	}
	
	/**
	 * Does nothing when ads are off or isLrecType() is true; only a user-facing request starts the
	 * latency timer, so a prefetch does not skew it.
	 */
	private void requestAd(boolean preFetch) {
		AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, String.format("Requesting for ad: [preFetch=%s]", preFetch));
		
		boolean mraidType = AdlibManager.getInstance().isLrecType();
		
		if (AdlibManager.getInstance().getConfig().isAdsEnabled() && !mraidType) {
			if (!preFetch) AdEventLog.latencyTimer.start();
			
			AdRequestManager.getInstance().request(this, AdType.FULL_SCREEN.getValue(), preFetch);
		}
	}
	
	private void showAd(AdHolderBase adHolder) {
		AdRequest request = adHolder.getRequest();
		AdNetwork adn = request.getNetwork();
		
		// A cached ad had no wait, so starting and stopping the timer back to back records
		// near-zero latency for it.
		if (adHolder == cachedAd) {
			AdEventLog.latencyTimer.start();
			AdEventLog.latencyTimer.stop();
		}
		
		cachedAd = null;
		
		AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "Showing full screen ad from " + adn.getType());
		
		setSpinnerVisible(false);

		AdEventDispatcher.getInstance().post(new AdEntry(request, System.currentTimeMillis()));
		
		AdLayout adLayout = ImpressionReportManager.collectStats(AdType.FULL_SCREEN);
		int adState = adLayout.getState();
		adLayout.setState(adState);
		
		request.setStats(adLayout);
		request.setShowTime(System.currentTimeMillis());
		
		ImpressionReportManager.startTracking(AdType.FULL_SCREEN, request.getId(), adn.getType(), true);
		// VAST ads skip the immediate impression report and are kept in pendingVastAd, readable
		// through getPendingVastAd().
		if (!adn.isVast()) {
		    ImpressionReportManager.report(AdType.FULL_SCREEN, ImpressionReportManager.buildImpressionReport(AdType.FULL_SCREEN, adn.getType(), 
                    request.getId(), request.getAdResponse().getFailedCount(), request.getAdResponse().getLatency(), AdlibManager.getInstance().getRefreshInterval(), 0, 0, adLayout, 
                    request.getAdResponse().getUnfilledAdNetworks(), request.getAdResponse().getEvents(), request.getAdResponse().getLatencies(), 0, null, request.getStartTime(), 
                    request.getEndTime(), request.getCpImpression(), request.getAdBuyer()));
		} else {
		    pendingVastAd = adHolder;
		}

		adHolder.show();
		AdEventLog.latencyTimer.reset();
		AdStorage.recordAd(AdlibManager.getInstance().getConfig().getContext(), request);

		if (adn.isVast() && adHolder.getRequest().getVastInfo() != null) {
		    AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, "Cached vast ad showed. Deleting cached ad information from disk so that the same ad will not be shown again");
		    VastCache.setCached(AdType.FULL_SCREEN, true);
		    AdPreferences.getInstance().setCachedVastInfo(AdType.FULL_SCREEN, null);
		}
		
		// spinnerShown was just set false, so the prefetched ad arrives as 2093 and lands in
		// cachedAd instead of being shown.
		if (prefetchAfterShow) {
			requestAd(true);
		}
	}
	
	public void hideSpinner() {
		setSpinnerVisible(false);
	}
	
	@Override
	public void handleMessage(BaseTask task, Message message) {
		// Copies the message with Message.obtain so the handler owns its own instance, then queues
		// it for the handler's thread, where handleMessage(Message) processes it.
		Message newMsg = Message.obtain(message);
		
		handler.sendMessage(newMsg);
	}
	
	@Override
	public boolean handleMessage(Message message) {
		// Messages with a negative arg1 return false unhandled, as do what codes other than 2080
		// and 2093.
		boolean handled = false;
		
		if (!AdMessageNames.isErrorMessage(message)) {
			handled = true;
			switch (message.what) {
				// screen limit checked
				case 2080:{
					@SuppressWarnings("unchecked")
					Pair<Boolean, Boolean> pair = (Pair<Boolean, Boolean>) message.obj;
					// first says the screen limit is exceeded, second says to keep the spinner
					// hidden; e.g. (false, true) loads silently without showing the spinner or
					// stopping the timer.
					boolean beyondScreenLimit = pair.first;
					boolean hide = pair.second;
					
					if (!beyondScreenLimit) {
						if (!hide) {
							setSpinnerVisible(true);
						}
						
						if (!hide) AdEventLog.latencyTimer.stop();
						
						if (!AdLoader.isLoading(AdFormat.FULL_SCREEN)) {
							AdLoader.load(AdFormat.FULL_SCREEN);
						}
					}
					}break;
					
				// full screen ad fetched
				case 2093:{
					AdHolderBase adHolder = (AdHolderBase)message.obj;
					
					// A null holder means the fetch produced no ad, so only the spinner is taken
					// down.
					if (adHolder == null) {
						setSpinnerVisible(false);
					} else {
						if (spinnerShown) {
							showAd(adHolder);
						} else {
							cachedAd = adHolder;
							cachedAd.getRequest().setCreatedTime(System.currentTimeMillis());
							AdlibLogger.getInstance().debug(AdType.FULL_SCREEN, String.format("Caching ad: [adn=%s]", cachedAd.getRequest().getNetwork().getType()));
						}
					}
					}break;
					
				default:{
					handled = false;
					}break;
			}
		}
		
		return handled;
	}
	
	public void clearCachedAd() {
		cachedAd = null;
	}
	
	/**
	 * Clearing instance lets the next getInstance build a fresh manager that registers for 2093
	 * again.
	 */
	public void destroy() {
		AdLoader.release(AdFormat.FULL_SCREEN);
		RequestDispatcher.getInstance().unregisterListener(this);
		
		clearCachedAd();
		
		instance = null;
	}
	
	/**
	 * The flag is updated together with the message because the next 2093 result checks it to
	 * choose between showing and caching; the Boolean travels in obj.
	 */
	private void setSpinnerVisible(boolean visible) {
		spinnerShown = visible;
		
		Message spinnerMessage = Message.obtain();
		// 2025: show fsa spinner
		spinnerMessage.what = 2025;
		spinnerMessage.obj = visible;
		
		RequestDispatcher.getInstance().sendMessage(spinnerMessage);
	}
}
