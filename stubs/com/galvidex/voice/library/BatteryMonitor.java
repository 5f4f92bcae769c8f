// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): reports battery changes to the softphone.
package com.galvidex.voice.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.galvidex.voice.IBatteryStateReceiver;
import com.galvidex.voice.system.BatteryInfo;

public class BatteryMonitor extends BroadcastReceiver {

    private final IBatteryStateReceiver mReceiver;

    public BatteryMonitor(Context context, IBatteryStateReceiver receiver) {
        mReceiver = receiver;
        context.getApplicationContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        mReceiver.handleBatteryStateChanged(new BatteryInfo(status, scale > 0 && level >= 0 ? level * 100 / scale : -1));
    }
}
