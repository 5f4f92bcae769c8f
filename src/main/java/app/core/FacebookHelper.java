/*
 * Lazily created singleton around the Facebook SDK: fetchProfileDetails runs an asynchronous Graph
 * me request for the given token asking only for age_range and gender, delivering the JSON to the
 * caller's callback, and logOut signs out through LoginManager.
 */
package app.core;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public class FacebookHelper {
    public static FacebookHelper instance;

    public static final FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    /**
     * Read-only single-entry list holding the public_profile permission.
     */
    public static final List<String> PUBLIC_PROFILE_PERMISSIONS = Collections.singletonList("public_profile");

    public void fetchProfileDetails(AccessToken token, GraphRequest.GraphJSONObjectCallback graphRequest) {
        GraphRequest request = GraphRequest.newMeRequest(token, graphRequest);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "age_range,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }
}
