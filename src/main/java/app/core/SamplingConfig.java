/*
 * Parses a JSON sampling configuration into three values read by getters: whether the SDK is
 * enabled, whether sa matched a fixed hash string, and a sample rate. Any parse failure resets all
 * three to off, no match and 200.
 */
package app.core;

import android.os.Build;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class SamplingConfig {
	private boolean enabled;
	private boolean sha1Match;
	private int sampleRate;
	
	public SamplingConfig(String jsonString) {
		enabled = false;
		sha1Match = false;
		sampleRate = 200;
		this.load(jsonString);
	}
	
	public void load(String jsonString) {
		try {
			JSONObject jObject = JSONObjectInstrumentation.init(jsonString);
			// See if enabled
			String saString = jObject.getString("sa");
			boolean sha1 = saString.equals("4724e28a731f8ba73e9eecc4d5c807705dd80963");
			// Enabled only when sa is "on" or the fixed hash and the current SDK level is not
			// listed in ob; e.g. sa "on" with ob [21] stays disabled on API 21.
			if((saString.equals("on") || sha1) && !isOsBlocked(jObject)) {
				enabled = true;
				sha1Match = sha1;
			}
			// Values outside 100 to 1000, e.g. 50, leave the rate at its previous value.
			if(jObject.has("in")) {
				int in = jObject.getInt("in");
				if(in >= 100 && in <= 1000)
					sampleRate = in;
			}
		} catch(Exception e) {
			enabled = false;
			sha1Match = false;
			sampleRate = 200;
		}
	}
	
	private boolean isOsBlocked(JSONObject jObject) {
		try {
			if(jObject.has("ob")) {
				JSONArray jArray = jObject.getJSONArray("ob");
				for(int i = 0, len = jArray.length(); i < len; i++) {
					int osNum = jArray.getInt(i);
					if(osNum == Build.VERSION.SDK_INT) return true;
				}
				return false;
			}
			return false;
		} catch(Exception e) {
			// A malformed ob array counts as blocked, so the config is left disabled.
			return true;
		}
	}

    /**
     * @return whether or not the sha1 matched
     */
	public boolean getSha1Match() {
		return sha1Match;
	}
	
	/**
	 * @return whether or not the SDK is enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}

    /**
     * @return the configured "in" value, 200 unless set between 100 and 1000
     */
	public int getSampleRate() {
		return sampleRate;
	}
}
