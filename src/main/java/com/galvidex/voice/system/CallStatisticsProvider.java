package com.galvidex.voice.system;

import com.galvidex.voice.PTAPICallBase;

/**
 * Gives the call in progress and its statistics.
 */
public interface CallStatisticsProvider {
    PTAPICallBase getActiveCall();

    CallStatisticsSnapshot getActiveCallStatistics();
}
