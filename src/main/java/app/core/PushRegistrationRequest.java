/*
 * Base class for push-registration requests: it fixes https and POST, and builds the body from the
 * stored push token, the device id, the app and OS versions and the device type. Subclasses supply
 * the request id, the path and the reply handling. PushType maps the server's type strings to
 * constants.
 */
package app.core;

import android.os.Build;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushRegistrationRequest extends RestApiRequest {
    protected PushRegistrationRequest(int serverId, String uri) {
        super(serverId, uri);
    }

    public enum PushType {
        APNS("APNS"),
        GCM("GCM"),
        /**
         * Its string form contains a space, so name() and typeString differ for this constant.
         */
        VOIP_APNS("VOIP APNS"),
        SIP("SIP"),
        NONE("NONE");

        public final String typeString;

        PushType(String typeString) {
            this.typeString = typeString;
        }

        /**
         * Matching is exact and case-sensitive, and any unknown string, including null, gives
         * NONE.
         */
        public static PushType fromString(String str) {
            for (PushType type : PushType.values()) {
                if(type.typeString.equals(str)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        final JSONObject request = new JSONObject();
        request.put("notificationToken", Preferences.Push.getNotificationToken());
        request.put("udid", Preferences.Device.Info.getUdid());
        request.put("version", TFApplication.getTFApplication().getVersionName());
        request.put("versionOS", Build.VERSION.RELEASE);
        request.put("deviceType", AppConfig.ContentValuesHelper.getDeviceType());
        request.put("deviceVersion", Build.DEVICE);

        return request;
    }
}
