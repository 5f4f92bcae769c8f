/*
 * Builds a crash report that goes out as an HTTPS POST with auth level 2 under request code 1069.
 * The constructor only stores the crash time and the throwable. getPayload later turns them into
 * JSON: formatted date, device name and model, a fixed bundle version, the account id, a one-line
 * top frame and the full stack trace. handleResult is empty, so the reply is never parsed and the
 * message carries no result.
 */
package app.core;

import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.textfree.call.app.TFService;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportRequest extends RestApiRequest {

    private long crashDate;
    private Throwable exception;

    public CrashReportRequest(long crashDate, Throwable t) {
        super(1069, "/log/app/crashReport");
        this.crashDate = crashDate;
        this.exception = t;
        DebugChecksBase.check(BuildFlags.DEBUG && crashDate > 0, "crashdate is invalid");
        DebugChecksBase.check(BuildFlags.DEBUG && exception != null, "exception is null");
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject body = new JSONObject();

        body.put("crashDate", AppConfig.DurationFormatter.formatDate(crashDate));
        body.put("deviceName", AppConfig.ContentValuesHelper.getDeviceName());
        body.put("deviceModel", Build.MODEL);
        body.put("bundleVersion", "6.19.5");

        ProfileSettings profile = TFService.getTFInstance().getProfile();
        // The account id is added only when a profile is loaded; otherwise the key is left out of
        // the payload rather than sent empty.
        if (profile != null) {
            body.put("accountId", profile.getUserId());
        }
        
        // Joins the exception class name and its first stack frame with "@"; an empty stack still
        // gives a value such as "java.lang.IllegalStateException@" with nothing after the sign.
        final String parsedStackTrace = exception.getClass().getName() + "@" +
                (exception.getStackTrace().length > 0 ? exception.getStackTrace()[0].toString() : "");

        body.put("topFunction", parsedStackTrace);
        body.put("stackTrace", Log.getStackTraceString(exception));

        return body;
    }

    @Override
    protected void handleResult(JSONObject body, Message message) throws JSONException, HandleException {
    }
}
