package com.galvidex.common.app;

import android.app.IntentService;
import android.content.Intent;

import com.galvidex.common.logger.ServerLogger;

/**
 * Writes the messages handed to ServerLogger.log into the server log file, one intent at a time
 * on the service's worker thread.
 */
public class WriteIntoLogIntentService extends IntentService {

    public WriteIntoLogIntentService() {
        super("WriteIntoLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ServerLogger.initLoggerRoot(getApplicationContext());
            ServerLogger.writeIntoLogFile(intent.getStringExtra("extra_message"), intent.getStringExtra("extra_type"));
        }
    }
}
