package app.core;

import android.content.Context;

/**
 * The survey network credentials of the app, read from its resources (peanutlabs_app_id,
 * peanutlabs_app_key); every platform of the app uses the same ones.
 */
public final class CredentialsProvider {

    private CredentialsProvider() {
    }

    public static AppCredentials getCredentials(AdlibPlatform platform) {
        Context context = AdlibManager.getInstance().getConfig().getContext();
        return new AppCredentials(context.getString(com.galvidex.ppa.R.string.peanutlabs_app_id),
                context.getString(com.galvidex.ppa.R.string.peanutlabs_app_key));
    }
}
