/*
 * When run, reads the JSON, takes its "data" field as a string and parses that as a second JSON
 * object. It hands the object to AppConfig.voiceDataParser and posts the resulting Bundle on
 * EventBus as a Message with what set to 1063.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import org.json.JSONException;

public class ParseVoiceTask implements Runnable {
    final VoiceManager.VoiceListener listener;
    final String json;

    public ParseVoiceTask(VoiceManager.VoiceListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            final Bundle result = AppConfig.voiceDataParser.parse(JSONObjectInstrumentation.init(JSONObjectInstrumentation.init(json)
                    .getString("data")));
            Message message = new Message();
            message.what = 1063;
            message.obj = result;
            EventBus.getInstance().post(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
