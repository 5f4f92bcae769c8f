package com.galvidex.textfree.call.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.AccountAuthenticator;

/**
 * Service that binds the account authenticator of the app's sync account.
 */
public class AccountAuthenticatorService extends Service {
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the binder of the authenticator created in onCreate, which runs
        // before onBind.
        return authenticator.getIBinder();
    }
}
