/*
 * Builds impression reports from waterfall results and previous-ad statistics, and lets only one
 * report per ad type be in flight at a time. report marks a type busy and attaches an
 * ImpressionMessageHandler. Reports arriving while the type is busy wait in that type's queue
 * until the handler receives message 2009. The handler then passes the returned guid to the next
 * queued report or, when none is left, saves it as the previous guid and clears the busy mark.
 * startTiming, stopTiming and collectStats accumulate on-screen time, which the next report
 * carries as previous-ad data.
 */
package app.core;

import app.core.AdlibLocationManager.LocationSource;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class ImpressionReportManager {

  /**
   * Multiplier applied to impressionCount by estimateLatency; for example, 5 impressions give 5 *
   * 0.002 = 0.01.
   */
  public static double latencyFactor = 0.002;
  public static int minReportCount = 1;

  /**
   * Counts impressions reported while the manager is in LREC mode; it is cleared only by
   * resetImpressionCount.
   */
  static int impressionCount;
  /**
   * Start of the current on-screen interval per ad type; an entry exists only while timing runs
   * for that type.
   */
  private static ConcurrentHashMap<AdType, Long> startTimes = new ConcurrentHashMap<AdType, Long>();
  /**
   * Reports waiting for an earlier report of the same ad type to be answered, kept in arrival
   * order.
   */
  private static ConcurrentHashMap<AdType, Queue<ImpressionReportRequest>> pendingReports = new ConcurrentHashMap<AdType, Queue<ImpressionReportRequest>>();
  
  /**
   * Ad types with a report in flight; this set is read and changed only inside reportLock,
   * together with the queues.
   */
  private static Set<AdType> reportingTypes = new HashSet<AdType>();
  private static Object reportLock = new Object();
  
  
  static {
    // Creates a queue for every ad type up front, so pendingReports.get never returns null in
    // report or in the handler.
    AdType[] types = AdType.values();
    for (AdType type : types) {
      pendingReports.put(type, new LinkedList<ImpressionReportRequest>());
    }
  }

  /**
   * Message handler that sends any pending report associated with the passed AdType.
   * If there is no pending report, it stores the received guid for that AdType.
   *
   */
  public static class ImpressionMessageHandler implements MessageListener {

    private AdType adType;

    public ImpressionMessageHandler(AdType adType) {
      this.adType = adType;
    }

    @Override
    public void handleMessage(BaseTask src, Message msg) {
      switch (msg.what) {
        case 2009:
          // An error reply leaves guid null, which is then either stored as the previous guid or
          // simply not passed on.
          String guid = null;
          if (!AdMessageNames.isErrorMessage(msg)) {
            guid = (String) msg.obj;
          }
          Queue<ImpressionReportRequest> pending = ImpressionReportManager.pendingReports.get(adType);
          ImpressionReportRequest pendingReport;
          // Polling the queue and clearing the busy mark happen in one locked step, so a
          // concurrent report call sees either a busy type to queue behind or a free one to start.
          synchronized (reportLock) {
            pendingReport = pending.poll();
            // With no queued report the type becomes free, and the guid is kept as the previous
            // guid for the next report of this type.
            if (pendingReport == null) {
              AdPreferences.getInstance().setPreviousAdGuid(adType, guid);
              ImpressionReportManager.reportingTypes.remove(adType);
            }
          }
          // Otherwise the type stays busy, and the next queued report takes this guid as its
          // previous guid along with its own handler for the same type.
          if (pendingReport != null) {
            if (!TextUtils.isEmpty(guid)) {
              pendingReport.setPrevGuid(guid);
            }
            pendingReport.setCallback(new ImpressionMessageHandler(adType));
          }
          break;
      }
    }
  }
  
  /**
   * When the type is free, the report is marked in flight, given its handler and logged as an
   * event. When the type is busy, the report is only queued, so the event log and the LREC count
   * see only reports that start while the type is free.
   */
  public static void report(AdType type, ImpressionReportRequest report) {
    boolean reporting = false;
    synchronized (reportLock) {
      reporting = ImpressionReportManager.reportingTypes.contains(type);
      if (reporting) {
        ImpressionReportManager.pendingReports.get(type).add(report);
      } else {
        ImpressionReportManager.reportingTypes.add(type);
      }
    }
    if (!reporting) {
      report.setCallback(new ImpressionMessageHandler(type));
      AdEventLog.log.logEvent(type.getValue());
      if (AdlibManager.getInstance().isLrecType()) {
        incrementImpressionCount();
      }
    }
  }

  private static void incrementImpressionCount() {
    impressionCount++;
  }

  public static void resetImpressionCount() {
    impressionCount = 0;
  }

  public static double estimateLatency() {
    return impressionCount * latencyFactor;
  }

  public static ImpressionReportRequest buildImpression(AdType type, int failedCount, long latency, long displayTime,
                                                              int cachedAds, int dpMode, List<String> unfilled,
                                                              List<AdEvent> events, JSONArray latencies, long startTime, long endTime) {
    // Passing a null ad id makes createImpressionReport mark the waterfall as failed, with an
    // empty ad id and an empty previous guid.
    return buildImpressionReport(type, null, null, failedCount, latency, displayTime, cachedAds, dpMode,
            null, unfilled, events, latencies, 0, null, startTime, endTime, 0.0f, null);
  }

  /**
   * Takes every field from the session and its ad response; the session's stored ad becomes the
   * previous-ad layout of the report.
   */
  public static ImpressionReportRequest buildImpressionFromSession(AdRequest session, int videoDuration, AdEventType videoEvent) {
    return buildImpressionReport(session.getAdType(), AdTargeting.resolveAdId(session), session.getGuid(),
            session.getAdResponse().getFailedCount(), session.getAdResponse().getLatency(),
            AdUtils.getDisplayTime(session.getAdType(), session.getDuration()),
            session.getCachedAdCount(), session.getDoublePrefetchMode(), session.getStoredAd(),
            session.getAdResponse().getUnfilledAdNetworks(), session.getAdResponse().getEvents(),
            session.getAdResponse().getLatencies(), videoDuration, videoEvent, session.getStartTime(),
            session.getEndTime(), session.getCpImpression(), session.getAdBuyer());
  }

  public static ImpressionReportRequest buildImpressionReport(AdType type, String adId, String guid, int failedCount,
                                                                    long latency, long displayTime, int cachedAdCount,
                                                                    int dpMode, AdLayout adLayout, List<String> unfilled,
                                                                    List<AdEvent> events, JSONArray latencies, int videoDuration,
                                                                    AdEventType videoEvent, long startTime, long endTime,
                                                                    float cpImpression, String adBuyer) {
    return createImpressionReport(type, adId, guid, failedCount, latency, displayTime, cachedAdCount, dpMode,
            adLayout, unfilled, AdUtils.eventsToJson(events), latencies, videoDuration, videoEvent, startTime, endTime,
            cpImpression, adBuyer);
  }

  /**
   * Snapshot of the previous ad's statistics for the next report. Timing is stopped first so that
   * the interval still running is added to the display time. Afterwards all previous-ad
   * preferences are cleared, so a second call without new tracking returns an empty layout.
   */
  public static AdLayout collectStats(AdType adType) {
    AdPreferences preferences = AdPreferences.getInstance();
    stopTiming(adType);
    AdLayout layout = new AdLayout();
    layout.setPrevAdId(preferences.getPreviousAdId(adType));
    layout.setPrevAdNetwork(preferences.getPreviousAdNetwork(adType));
    layout.setPrevGuid(preferences.getPreviousAdGuid(adType));
    // The time span is set only when a show time was stored; for example, shown at 10000 and
    // collected at 25000 gives 15000 ms.
    if (preferences.getPreviousAdShowTime(adType) > 0) {
      layout.setPrevAdTimeSpan(System.currentTimeMillis() - preferences.getPreviousAdShowTime(adType));
    }
    layout.setPrevAdDisplayTime(preferences.getPreviousAdDisplayTime(adType));
    resetTiming(adType);
    return layout;
  }

  /**
   * Starts a new previous-ad record: the id and network are stored, and the display time and guid
   * are cleared. With useDisplayTime the show time is now and timing starts, replacing any running
   * start. Without it the show time is 0, which startTiming fills in later.
   */
  public static void startTracking(AdType type, String adId, String network, boolean useDisplayTime) {
    long startTime = useDisplayTime ? System.currentTimeMillis() : 0;
    AdPreferences.getInstance().setPreviousAdId(type, adId);
    AdPreferences.getInstance().setPreviousAdNetwork(type, network);
    AdPreferences.getInstance().setPreviousAdShowTime(type, startTime);
    AdPreferences.getInstance().setPreviousAdDisplayTime(type, 0);
    AdPreferences.getInstance().setPreviousAdGuid(type, null);
    if (useDisplayTime) {
      startTimes.put(type, startTime);
    }
  }

  /**
   * Creates a new impression report. According to the sampling rate, the report will contain latency measurements.
   *
   * @param type                the ad type of this impression
   * @param adId                the network ad id of this impression
   * @param previousGuid        the guid passed to the report when an ad id is present
   * @param failedCount         the number of times the current ad has failed
   * @param latency             the latency of this impression
   * @param displayTime         the ad's display time
   * @param cachedAdCount       the number of cached ads for this ad type
   * @param dpMode              the current double prefetch mode for this ad type
   * @param previousAd          the metrics for the previously shown ad
   * @param unfilledAdNetworks  the list of unfilled ad networks
   * @param allLatencies        the values reported as latencies for sampled requests
   * @param eventsList          the values reported as events for sampled requests
   * @param videoDuration       the duration of the video on this ad request
   * @param videoEvent          the video event to add to the report
   * @param startTime           the time this request started
   * @param endTime             the time this request ended
   * @param cpImpression        the impression price value of the ad
   * @param adBuyer             the ad buyer of the currently served ad, if any
   */
  public static ImpressionReportRequest createImpressionReport(final AdType type, String adId, String previousGuid,
                                                                      int failedCount, long latency, long displayTime,
                                                                      int cachedAdCount, int dpMode, AdLayout previousAd,
                                                                      List<String> unfilledAdNetworks, JSONArray allLatencies,
                                                                      JSONArray eventsList, int videoDuration, AdEventType videoEvent, long startTime, long endTime,
                                                                      float cpImpression, String adBuyer) {
    AdServerConfig adServerResponse = AdlibManager.getInstance().getAdServerResponse();
    // A float in [0, 1) below the server rate marks the report as sampled: with a rate of 0.25, a
    // draw of 0.1 is sampled and 0.3 is not. Without a server config the rate is 0 and nothing is
    // sampled.
    float randNum = AdlibManager.getInstance().getRandom().nextFloat();
    double sampleRate = adServerResponse != null ? adServerResponse.getLatencySamplingRate() : 0.0;
    boolean isSampleRequest = randNum < sampleRate;
    boolean isDoublePrefetch = adServerResponse != null && adServerResponse.isDoublePrefetch();
    AdlibLogger.getInstance().debug(type, "Building impression report - Latency sampling rate: " + sampleRate
        + ". Generated float: " + randNum + ". Latencies: " + allLatencies);

    // A null ad id means the waterfall failed: the ad id and the previous guid both become empty
    // strings and wfFailed is set.
    ImpressionReportRequest reportRequest = new ImpressionReportRequest(adId == null ? "" : adId, type, adId == null ? "" : previousGuid);
    reportRequest.addUnfilled(unfilledAdNetworks);
    reportRequest.setWfFailed(adId == null);
    reportRequest.setWfFailedNum(failedCount);
    reportRequest.setWfLatency(latency);
    reportRequest.setWfDisplayTime(displayTime);
    reportRequest.setCpImpression(cpImpression);
    reportRequest.setAdBuyer(adBuyer);

    // Double-prefetch and cached-ad fields apply to banners only; a negative cached count leaves
    // that field unset.
    if (type == AdType.BANNER) {
      reportRequest.setDoublePrefetch(isDoublePrefetch);
      reportRequest.setDoublePrefetchMode(dpMode);
      if (cachedAdCount >= 0) reportRequest.setWfCachedAds(cachedAdCount);
    }
    // Only sampled reports carry the latencies and the waterfall events.
    if (isSampleRequest) {
      reportRequest.setLatencies(allLatencies);
      reportRequest.setWaterfall(eventsList);
    }
 
    // Cached time stays 0 when no start time was recorded; otherwise it is end minus start in
    // milliseconds.
    long adCachedTime = 0;
    if(startTime > 0) {
      adCachedTime = endTime - startTime;
    }
    
    try {
    	// Formats seconds with one decimal and a dot separator whatever the device locale, so 1234
    	// ms becomes "1.2". If formatting fails, the error is logged and the report goes out
    	// without a cached time.
    	DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
    	DecimalFormat secondDecimalFormat = new DecimalFormat("0.0", otherSymbols);
    	String result = secondDecimalFormat.format( (double) adCachedTime/1000);
    	
    	result = result.replace(",", ".");
    	
    	reportRequest.setCachedTime( result );
    } catch (Exception e) {
    	AdlibLogger.getInstance().logThrowable(type, e);
    }
    
    Pair<Location, LocationSource> loc = AdlibManager.getInstance().resolveLocation();
    reportRequest.addServerLocation(loc.first, loc.second);
    
    if (videoEvent != null) {
    	reportRequest.addVastEvent(videoEvent);
    }
 
    // Previous-ad fields are copied only when present, meaning non-empty strings and positive
    // times.
    if (previousAd != null) {
      if (!TextUtils.isEmpty(previousAd.getPrevAdId()))           reportRequest.setPrevAdId( previousAd.getPrevAdId());
      if (!TextUtils.isEmpty(previousAd.getPrevAdNetwork()))      reportRequest.setPrevAdNetwork( previousAd.getPrevAdNetwork());
      if (!TextUtils.isEmpty(previousAd.getPrevGuid()))           reportRequest.setPrevGuid( previousAd.getPrevGuid());
      if (previousAd.getPrevAdDisplayTime() > 0) reportRequest.setPrevAdDisplayTime(previousAd.getPrevAdDisplayTime());
      if (previousAd.getPrevAdTimeSpan() > 0)    reportRequest.setPrevAdTimeSpan(previousAd.getPrevAdTimeSpan());
    }
    
    if(videoDuration > 0) {
    	reportRequest.setVideoDuration(videoDuration);
    }

    return reportRequest;
  }

  /**
   * Does nothing while timing already runs for the type, so repeated calls keep the first start. A
   * stored show time of 0 is filled with now, which gives collectStats a point to measure the time
   * span from.
   */
  public static void startTiming(AdType adType) {
    if (!startTimes.containsKey(adType)) {
      long now = System.currentTimeMillis();
      if (AdPreferences.getInstance().getPreviousAdShowTime(adType) == 0) {
        AdPreferences.getInstance().setPreviousAdShowTime(adType, now);
      }
      startTimes.put(adType, now);
    }
  }

  /**
   * Adds the elapsed interval to the stored display time, so several start and stop cycles
   * accumulate; a start at 1000 and a stop at 4000 add 3000. Without a running start it does
   * nothing.
   */
  public static void stopTiming(AdType adType) {
    if (startTimes.containsKey(adType)) {
      long start = startTimes.get(adType);
      long diff = System.currentTimeMillis() - start;
      long previousDisplayTime = AdPreferences.getInstance().getPreviousAdDisplayTime(adType);
      AdPreferences.getInstance().setPreviousAdDisplayTime(adType, previousDisplayTime + diff);
      startTimes.remove(adType);
    }
  }

  /**
   * Clears the stored previous-ad data but leaves startTimes untouched, so an interval that is
   * running survives it.
   */
  public static void resetTiming(AdType adType) {
    AdPreferences.getInstance().setPreviousAdId(adType, null);
    AdPreferences.getInstance().setPreviousAdNetwork(adType, null);
    AdPreferences.getInstance().setPreviousAdDisplayTime(adType, 0);
    AdPreferences.getInstance().setPreviousAdShowTime(adType, 0);
    AdPreferences.getInstance().setPreviousAdGuid(adType, null);
  }

}
