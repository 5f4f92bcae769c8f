package com.galvidex.voice.client;

import android.content.Context;
import android.content.Intent;

import com.galvidex.voice.PTAPICall;

import java.util.concurrent.TimeUnit;

/**
 * Broadcasts a call's statistics once a second for as long as the call is in progress, and one
 * last time when it is not.
 */
final class UpdateStatsTask implements Runnable {

    private static final long INTERVAL_SECONDS = 1;

    private final Context mContext;
    private final ServiceTaskRunner mServiceTaskRunner;
    private final PTAPICall mCall;

    UpdateStatsTask(Context context, ServiceTaskRunner serviceTaskRunner, PTAPICall call) {
        mContext = context;
        mServiceTaskRunner = serviceTaskRunner;
        mCall = call;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Event.INTENT_ACTION_CALL_STATISTICS);
        intent.putExtra("call_id", mCall.getCallId());
        intent.putExtra("call_statistics", mCall.getCallStatistics().toJSON());
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);

        if (mCall.isInProgress()) {
            mServiceTaskRunner.schedule(this, INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }
}
