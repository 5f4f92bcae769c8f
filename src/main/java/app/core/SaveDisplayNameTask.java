package app.core;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

/**
 * Background task that saves the resulting display name
 * to the preferences store while a voice session is available.
 */
public class SaveDisplayNameTask extends TaskBase {

	final TFActivity activity;


	public SaveDisplayNameTask(TFActivity act, String username, String password) {
		super(username, password);
		activity = act;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result must be a ContactAddressInfo; any other type throws ClassCastException here.
		ContactAddressInfo contactInfo = (ContactAddressInfo) result;

		saveDisplayName(contactInfo);
	}


	protected void saveDisplayName(ContactAddressInfo contactInfo) {
		// The name is stored only while a call is active; otherwise the result is dropped.
		if (VoiceManager.getInstance().getActiveCall() != null) {

			Preferences.Profile.setDisplayName(contactInfo.getDisplayNameOrAddress());
		}
	}

}
