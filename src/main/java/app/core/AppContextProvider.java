/*
 * Keeps one process-wide Android Context that only package code can set through setContext, and
 * that any caller reads; getContext returns null until it is set.
 */
package app.core;

import android.content.Context;

/**
 * Holds the application context attached by ContextAttacher.
 */
public class AppContextProvider {

    private static final AppContextProvider instance = new AppContextProvider();

    private Context context;

    public static AppContextProvider getInstance() {
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
