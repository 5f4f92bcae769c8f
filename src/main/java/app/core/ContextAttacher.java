package app.core;

import android.content.Context;

/**
 * Hands the application's context to the app's context holder as soon as the base context is
 * attached, before onCreate, so static initializers that read it find it set.
 */
public class ContextAttacher {

    public static void attach(Context context) {
        AppContextProvider.getInstance().setContext(context);
    }
}
