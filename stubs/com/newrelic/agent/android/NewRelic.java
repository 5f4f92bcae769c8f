// Stand-in for New Relic's Android agent (com.newrelic.agent.android.NewRelic): takes the token, reports nothing.
package com.newrelic.agent.android;

import android.content.Context;

public final class NewRelic {
    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    public void start(Context context) {
        // No agent here: nothing is collected or sent.
    }
}
