/*
 * Runnable that logs one analytics event for the conversation thread count and one event each for
 * four counters: texts sent, texts received, calls initiated and calls received. Each counter is
 * read into its event and then reset, so the next run reports only what was counted since. After
 * all four, it stores the report time given at construction and requests an immediate flush of the
 * logged data.
 */
package app.core;

import com.galvidex.common.store.Preferences;

/**
 * Task that reports conversation, messaging and call stats to analytics.
 * 
 */
final class ConversationStatsTask implements Runnable {
	
	/**
	 * Written as the last report time only after every event has been logged.
	 */
	final long lastReportTime;
	
	ConversationStatsTask(long reportTime) {
		lastReportTime = reportTime;
	}

	@Override
    public void run() {
	    // The count is sent as a string parameter, unlike the counters below.
	    final int count = ContactDataAccess.countThreads();
	    AnalyticsEvent.newEvent("Number of bi-directional conversations")
	    	.sendTo(AnalyticsEvent.AnalyticsEventKey.APPBOY, AnalyticsEvent.AnalyticsEventKey.FB)
	    	.putParam("Number of bi-directional conversations", count + "")
	    	.log();	
	    
	    AnalyticsEvent.newEvent("Text sent")
			    .sendTo(AnalyticsEvent.AnalyticsEventKey.APPBOY)
			    .putParam("Text sent", Preferences.EventCounters.getCount("Text sent"))
			    .log();
	    
	    Preferences.EventCounters.resetCount("Text sent");
	    
	    AnalyticsEvent.newEvent("Text received")
			    .sendTo(AnalyticsEvent.AnalyticsEventKey.APPBOY)
			    .putParam("Text received", Preferences.EventCounters.getCount("Text received"))
			    .log();
	    
	    Preferences.EventCounters.resetCount("Text received");
	    
	    AnalyticsEvent.newEvent("Call initiated")
			    .sendTo(AnalyticsEvent.AnalyticsEventKey.APPBOY)
			    .putParam("Call initiated", Preferences.EventCounters.getCount("Call initiated"))
			    .log();
	    
	    Preferences.EventCounters.resetCount("Call initiated");
	    
	    AnalyticsEvent.newEvent("Call received")
			    .sendTo(AnalyticsEvent.AnalyticsEventKey.APPBOY)
			    .putParam("Call received", Preferences.EventCounters.getCount("Call received"))
			    .log();
	    
	    Preferences.EventCounters.resetCount("Call received");
	    
	    //update shared prefs
	    Preferences.EventCounters.setLastReportTime(lastReportTime);
	    
	    // Requests that the logged events be sent now.
	    AnalyticsHelper.AppboyHelper.getAppboy().requestImmediateDataFlush();
    }
}
