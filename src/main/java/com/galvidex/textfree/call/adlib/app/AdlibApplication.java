/*
 * Adlib variant of the Textfree application. It hands itself to AdlibComponents twice: first in
 * the inherited onInitialize hook, and again after the base onCreate has finished.
 */
package com.galvidex.textfree.call.adlib.app;

import com.galvidex.textfree.call.app.TFApplication;

import app.core.AdlibComponents;

/**
 * Adlib application.
 */
public class AdlibApplication extends TFApplication {

    @Override
    protected void onInitialize() {
        AdlibComponents.setup(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AdlibComponents.onApplicationCreate(this);
    }

    public static AdlibApplication getAdlibApplication() {
        return (AdlibApplication)instance;
    }
}
