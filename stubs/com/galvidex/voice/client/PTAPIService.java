// Stand-in for the voice service that hosts the SIP softphone (com.galvidex.voice.client.PTAPIService), which can't be had here: builds the service stack and creates the softphone from the start intent.
package com.galvidex.voice.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvidex.voice.system.SIPAccountInfo;

public class PTAPIService extends Service {

    private PTAPIServiceStack mStack;
    private boolean mSoftphoneCreated;

    @Override
    public void onCreate() {
        super.onCreate();
        mStack = new PTAPIServiceStack(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later account changes reach the stack as register/reset broadcasts.
        if (!mSoftphoneCreated && intent != null && intent.hasExtra("sip_account_info")) {
            mSoftphoneCreated = true;
            mStack.create(SIPAccountInfo.fromJSON(intent.getStringExtra("sip_account_info")),
                    intent.getStringExtra("user_agent"),
                    intent.getStringExtra("name_server"),
                    intent.getStringExtra("query_settings_server"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mStack.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
