/*
 * Immutable value passed to IBatteryStateReceiver and to the delegate's onBatteryStateChanged;
 * BatteryState.fromInt turns its raw state into an enum.
 */
package com.galvidex.voice.system;

/**
 * Battery state (a BatteryManager.BATTERY_STATUS_* value) and level in percent.
 */
public class BatteryInfo {
    private final int mBatteryState;
    private final int mBatteryLevel;

    public BatteryInfo(int batteryState, int batteryLevel) {
        mBatteryState = batteryState;
        mBatteryLevel = batteryLevel;
    }

    public int getBatteryState() {
        return mBatteryState;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }
}
