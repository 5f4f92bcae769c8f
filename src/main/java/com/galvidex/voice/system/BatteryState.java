/*
 * Enum form of BatteryInfo's raw status, produced by fromInt.
 */
package com.galvidex.voice.system;

/**
 * Charging state of the battery, from the BatteryManager.BATTERY_STATUS_* value.
 */
public enum BatteryState {
    UNKNOWN,
    CHARGING,
    DISCHARGING,
    NOT_CHARGING,
    FULL;

    public static BatteryState fromInt(int status) {
        switch (status) {
            case android.os.BatteryManager.BATTERY_STATUS_CHARGING:
                return CHARGING;
            case android.os.BatteryManager.BATTERY_STATUS_DISCHARGING:
                return DISCHARGING;
            case android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return NOT_CHARGING;
            case android.os.BatteryManager.BATTERY_STATUS_FULL:
                return FULL;
            // Any other status, including BatteryManager.BATTERY_STATUS_UNKNOWN or any unlisted
            // code, maps to UNKNOWN instead of throwing.
            default:
                return UNKNOWN;
        }
    }
}
