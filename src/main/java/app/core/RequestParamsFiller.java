/*
 * Supplies the common parameters for RemoteLog events. The controller's constructor registers one
 * instance as the log's params filler, and each fill call writes app, device, network, location
 * and SDK fields into the holder's values.
 */
package app.core;

import android.content.Context;

class RequestParamsFiller implements ParamsFiller {

    final AbstractAdController owner;
    final Context context;
    final String sdkType;

    RequestParamsFiller(AbstractAdController owner, Context context, String sdkType) {
        this.owner = owner;
        this.context = context;
        this.sdkType = sdkType;
    }

    @Override
    public void fill(ParamsHolder holder) {
        holder.values.put("appId", DeviceInfo.getPackageName(this.context));
        holder.values.put("appVersion", DeviceInfo.getAppVersion(this.context));
        holder.values.put("carrier", DeviceInfo.getCarrierName(this.context));
        holder.values.put("country", DeviceInfo.getCountry(this.context));
        holder.values.put("locale", DeviceInfo.getLocale(this.context));
        holder.values.put("network", DeviceInfo.getConnectionType(this.context));
        holder.values.put("sdkVersion", "2.2.15");
        holder.values.put("location", LocationProvider.getLocation());
        holder.values.put("deviceType", DeviceInfo.getDeviceName());
        holder.values.put("deviceFamily", DeviceInfo.getDeviceType(this.context));
        holder.values.put("deviceModel", DeviceInfo.getDeviceModel());
        holder.values.put("osVersion", DeviceInfo.getOsVersion());
        holder.values.put("service", "sdk");
        // sdkType is the value of the melsadex_flavor_name string resource, read once in the
        // controller constructor and also given to the ad server params provider.
        holder.values.put("sdkType", this.sdkType);
    }
}
