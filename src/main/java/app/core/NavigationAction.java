/*
 * Tags an Intent with one navigation step as a serializable extra, and reads that step back on the
 * receiving side.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;

public enum NavigationAction {
    LOGIN,
    ASSIGN_NUMBER,
    CONVERSATION,
    CREATE_ACCOUNT,
    WELCOME,
    GOTO_CALL_THEN_RETURN,
    GOTO_CALL_THEN_CONVERSATION,
    EXTRA_OPTIONS_ACTIVITY;

    public static final String KEY = "navigation.action.key";

    public void infest(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras gets a fresh Bundle; putExtras then merges it back into the
        // intent.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putSerializable(KEY, this);
        intent.putExtras(extras);
    }


    public static NavigationAction diagnose(Intent intent) {
        if (intent.hasExtra(KEY)) {
            return (NavigationAction) intent.getSerializableExtra(KEY);
        }
        // Null when the intent carries no tag.
        return null;
    }
}
