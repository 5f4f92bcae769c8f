/*
 * Assembles a flat string map that describes the device and the app environment, for subclasses to
 * send to the server; subclasses supply the account id. collectDeviceInfo first copies every JVM
 * system property, then adds Android Build fields, the Google account, the stored device id and
 * the Wi-Fi MAC on top. Because those entries come later, any of them replaces an earlier entry
 * with the same key. ClientSession holds the key a server returned and, as an inner class, reads
 * the account id from the request that created it.
 */
package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;

import app.core.AppConfig.AccountHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class DeviceInfoRequest extends RestApiRequest {
    
    public abstract String getAccountId();
    
    public DeviceInfoRequest(int type, String method) {
        super(type, method);
    }
    
    public Map<String, String> collectDeviceInfo() {
        Map<String, String> properties = new HashMap<String, String>();
        
        Properties systemProperties = System.getProperties();
        
        Enumeration<?> pe = systemProperties.propertyNames();
        
        while (pe.hasMoreElements()) {
            Object name = pe.nextElement();
            Object property = systemProperties.get(name);
            
            // Null system property values are skipped here, but later entries such as "mac" can
            // still be stored as null, since HashMap accepts null values.
            if (property != null) {
                properties.put(name.toString(), property.toString());
            }
        }
        
        properties.put("board", Build.BOARD);
        // These Build fields are read only on SDK level 8 and above, so maps from older devices
        // lack those keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            properties.put("radio", Build.RADIO);
            properties.put("unknown", Build.UNKNOWN);
            properties.put("bootloader", Build.BOOTLOADER);
            properties.put("cpu-abi2", Build.CPU_ABI2);
            properties.put("hardware", Build.HARDWARE);
        }
        
        properties.put("brand", Build.BRAND);
        properties.put("cpu-abi", Build.CPU_ABI);
        properties.put("device", Build.DEVICE);
        properties.put("display", Build.DISPLAY);
        properties.put("fingerprint", Build.FINGERPRINT);
        properties.put("host", Build.HOST);
        properties.put("id", Build.ID);
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("model", Build.MODEL);
        properties.put("product", Build.PRODUCT);
        properties.put("tags", Build.TAGS);
        properties.put("type", Build.TYPE);
        properties.put("user", Build.USER);
        
        properties.put("version.codename", Build.VERSION.CODENAME);
        properties.put("version.incremental", Build.VERSION.INCREMENTAL);
        properties.put("version.release", Build.VERSION.RELEASE);
        properties.put("version.sdk", Build.VERSION.SDK);
        // SDK_INT is an int, so concatenating it with "" turns, for example, 19 into "19".
        properties.put("version.sdk-int", ""+ Build.VERSION.SDK_INT);
        
        properties.put("google.account", AccountHelper.getGoogleAccount());
        
        properties.put("device-id", Preferences.prefs.deviceStore.getDeviceId());
        
        WifiManager wifoMgr = (WifiManager) PingerApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Both lookups are null-guarded, so a missing Wi-Fi service or connection gives a "mac"
        // entry of null instead of an exception.
        WifiInfo wifiInfo = (wifoMgr != null)? wifoMgr.getConnectionInfo() : null;

        properties.put("mac", (wifiInfo != null)? wifiInfo.getMacAddress() : null);
        
        return properties;
    }
    
    /**
     * Non-static inner class: each session is tied to the DeviceInfoRequest instance that built
     * it, and getOwner and getOuterAccountId both reach that instance.
     */
    public class ClientSession extends RequestRef<DeviceInfoRequest> {
        
        private String clientKey;

        protected ClientSession(String response) {
            clientKey = response;
        }
        
        public String getClientKey() {            
            return clientKey;
        }

        public String getOuterAccountId() {
            return getAccountId();
        }
        
    }
}
