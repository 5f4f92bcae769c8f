/*
 * Applies the fetched settings JSON to a RemoteLog. The fields amount, collector and errors are
 * read first, and then logging is enabled. After that, a listed disabled module sets the rate to
 * 0, and a listed app package sets it to 1. An unsuccessful response or empty body changes
 * nothing, while a parse error or failed request turns logging off.
 */
package app.core;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsCallback implements HttpCallback {

  final RemoteLog remoteLog;

  SettingsCallback(RemoteLog remoteLog) {
    this.remoteLog = remoteLog;
  }

  @Override public void onResponse(HttpCall call, HttpResponse response) throws IOException {
    // Only the body is closed; RemoteLog keeps its current state, which is disabled if no settings
    // have loaded yet.
    if (!response.isSuccessful()) {
      response.body().close();
      return;
    }

    final String body = response.body().string();
    if (TextUtils.isEmpty(body))
      return;

    try {
      final JSONObject json = JSONObjectInstrumentation.init(body);
      remoteLog.samplingRate = json.getDouble("amount");
      remoteLog.collectorUrl = json.getString("collector");
      remoteLog.errorsEnabled = json.getBoolean("errors");

      // ok, all good so far
      remoteLog.enabled = true;

      // disable if disabledModulesAndroid contains this module name
      final JSONArray disabledModulesAndroid = json.getJSONArray("disabledModulesAndroid");
      final int disabledModulesAndroidLength = disabledModulesAndroid.length();
      for (int i = 0; i < disabledModulesAndroidLength; i++) {
        // The module check runs first, so a disabled module gets rate 0 even when its app is also
        // listed. Logging stays enabled but almost nothing is sampled.
        if (disabledModulesAndroid.getString(i).equals(remoteLog.moduleName)) {
          // disable
          remoteLog.samplingRate = 0;
          return;
        }
      }

      // increase sample rate if apps list contains the current app package name
      final JSONArray apps = json.getJSONArray("apps");
      // The apps array is still required when the package is null, because it is read before this
      // check.
      if (remoteLog.appPackage != null) {
        final int appsLength = apps.length();
        for (int i = 0; i < appsLength; i++) {
          // For example, amount 0.1 with a matching package ends with samplingRate 1.
          if (remoteLog.appPackage.equals(apps.getString(i))) {
            // always sample for listed apps
            remoteLog.samplingRate = 1;
            return;
          }
        }
      }

      return;
    }
    catch (JSONException e) {
      e.printStackTrace();
      remoteLog.enabled = false;
      SdkLog.debug("RemoteLog", "Could not parse sumologic settings: " + e);
    }
  }

  @Override public void onFailure(HttpCall call, Exception error) {
    remoteLog.enabled = false;
    SdkLog.debug("RemoteLog", "Could not load sumologic settings: " + error);
  }
}
