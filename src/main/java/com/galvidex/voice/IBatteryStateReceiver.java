package com.galvidex.voice;

import com.galvidex.voice.system.BatteryInfo;

/**
 * Receives battery changes from the battery monitor.
 */
public interface IBatteryStateReceiver {
    void handleBatteryStateChanged(BatteryInfo batteryInfo);
}
