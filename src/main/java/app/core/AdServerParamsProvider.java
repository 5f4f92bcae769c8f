/*
 * Fills an ad request's parameter map for the owning controller: device and app values when the
 * controller still holds an activity, then fixed SDK values on every call. Later puts overwrite
 * any same-named keys already present.
 */
package app.core;

import android.content.Context;

import java.util.Map;

/**
 * Adds the device and app parameters to the controller's ad requests.
 */
class AdServerParamsProvider implements AdParamsProvider {
    /**
     * Read on every fillParams call, so a cleared activity is seen at once.
     */
    final AbstractAdController owner;
    final String sdkType;

    AdServerParamsProvider(AbstractAdController owner, String sdkType) {
        this.owner = owner;
        this.sdkType = sdkType;
    }

    @Override
    public void fillParams(Map<String, String> params) {
        // After clean() the controller holds no activity, so only the fixed parameters are sent.
        if (owner.activity != null) {
            // One application context serves all seven device lookups.
            Context context = owner.activity.getApplicationContext();
            params.put("appId", DeviceInfo.getPackageName(context));
            params.put("appVersion", DeviceInfo.getAppVersion(context));
            params.put("carrier", DeviceInfo.getCarrierName(context));
            params.put("country", DeviceInfo.getCountry(context));
            params.put("locale", DeviceInfo.getLocale(context));
            params.put("network", DeviceInfo.getConnectionType(context));
            params.put("deviceFamily", DeviceInfo.getDeviceType(context));
        }
        // Sent whether or not an activity is present.
        params.put("sdkVersion", "2.2.15");
        params.put("location", LocationProvider.getLocation());
        params.put("deviceType", DeviceInfo.getDeviceName());
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        params.put("osVersion", DeviceInfo.getOsVersion());
        params.put("service", "sdk");
        params.put("sdkType", sdkType);
    }
}
