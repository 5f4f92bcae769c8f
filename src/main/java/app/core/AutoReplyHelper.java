package app.core;

import android.text.TextUtils;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads the auto replies stored by the last /account/autoreplies answer (a JSON array in the
 * preferences): one by its name, the default (hidden) one, and a free label for a new reply.
 */
public enum AutoReplyHelper {
    INSTANCE;

    /**
     * The stored reply with this name (its "autoreplyId"), or null.
     */
    public AutoReplyMessage getAutoReply(String name) {
        for (AutoReplyMessage reply : getAutoReplies()) {
            if (TextUtils.equals(reply.getName(), name)) {
                return reply;
            }
        }
        return null;
    }

    /**
     * The default reply (type "D"), or null when none is stored.
     */
    public AutoReplyMessage getDefaultAutoReply() {
        for (AutoReplyMessage reply : getAutoReplies()) {
            if (reply.isHidden()) {
                return reply;
            }
        }
        return null;
    }

    /**
     * The custom reply label followed by the first number no stored reply uses, e.g. "Custom
     * reply 2" when "Custom reply 1" exists.
     */
    public String getNewLabel() {
        String base = TFApplication.getTFApplication().getString(R.string.custom_auto_reply);
        List<AutoReplyMessage> replies = getAutoReplies();
        for (int number = 1; ; number++) {
            String label = base + " " + number;
            boolean used = false;
            for (AutoReplyMessage reply : replies) {
                if (reply.getLabel() != null && label.equals(reply.getLabel().trim())) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return label;
            }
        }
    }

    private List<AutoReplyMessage> getAutoReplies() {
        List<AutoReplyMessage> replies = new ArrayList<>();
        String stored = Preferences.AutoReply.getAutoReplies();
        if (TextUtils.isEmpty(stored)) {
            return replies;
        }
        try {
            JSONArray array = JSONArrayInstrumentation.init(stored);
            for (int i = 0; i < array.length(); i++) {
                replies.add(new AutoReplyMessage(array.getJSONObject(i), i));
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
        return replies;
    }
}
