/*
 * Uploads a greeting's audio file as a binary WAV body, passing the greeting's id, label and
 * position as request parameters. The parameters are fixed in the constructor. configure then sets
 * the headers, lets the base request finish, and streams the local file if its path is set and the
 * file exists. The reply is not read.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.messaging.HandleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetingMediaUploadRequest extends RestApiRequest {
    private GreetingItem greeting;

    public GreetingMediaUploadRequest(GreetingItem greeting) {
        super(2190, "/voice/voicemail/greeting2/uploadMedia");
        // greetingId is added only when the greeting has a name, so an unnamed greeting is sent
        // without it.
        if (!TextUtils.isEmpty(greeting.getName())) {
            addParam("greetingId", greeting.getName());
        }
        addParam("label", greeting.getLabel());
        // The position is turned into a string by concatenation, so 3 becomes "3".
        addParam("position", "" + greeting.getPosition());
        setBackground(true);
        this.greeting = greeting;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    @Override
    public void configure(Downloader d) throws Exception {
        d.setHeader("x-rest-method", getRestMethod());
        d.setHeader("Content-Type", "audio/x-wav");
        d.setHeader("Content-Encoding", "binary");
        prepareRequest(d);

        // If the path is empty or no file exists at it, no body is written.
        if (!TextUtils.isEmpty(greeting.getGreetingUrl())) {
            final File f = new File(greeting.getGreetingUrl());
            if (f.exists()) {
                Pair<InputStream, Long> data = new Pair(
                        new FileInputStream(f), f.length());
                d.writeStream(data.first, data.second);
            }
        }
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
    }
}
