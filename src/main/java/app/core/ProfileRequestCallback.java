package app.core;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galvidex.textfree.call.activities.FacebookLoginActivity;

import org.json.JSONObject;

/**
 * Receives the Facebook profile fetched after login and hands it to the login screen, which
 * returns gender and age to its caller.
 */
public class ProfileRequestCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookLoginActivity activity;

    public ProfileRequestCallback(FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A failed request gives no object; the empty profile then leaves gender and age out.
        FacebookLoginActivity.applyProfileData(activity, object != null ? object : new JSONObject());
    }
}
