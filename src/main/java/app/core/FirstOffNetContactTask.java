/*
 * Background task that loads the JSON store through the base class. When neither the off-network
 * first-tap flag nor the sent-text flag is set, it sends a "First Use" analytics event and sets
 * the tap flag through ContactDataAccess. The store is returned in every case.
 */
package app.core;

import com.galvidex.textfree.call.fragments.NewMessageFragment;

public class FirstOffNetContactTask extends AsyncTaskBase {
	final NewMessageFragment fragment;

   public FirstOffNetContactTask(NewMessageFragment fragment) {
		this.fragment = fragment;
	}
   @Override
   protected JsonStore loadStore(Void... voids) {
		JsonStore store = super.loadStore(voids);
		if (!store.getBoolean("first_tapped_off_net_contact")
				&& !store.getBoolean("sent_text_message")) {
			AnalyticsEvent.create(
					"First Use")
					.withProvider(AnalyticsProviders.uniqueIdProvider)
					.addParam("First Use",
							"Off-net Contact")
					.send();
			ContactDataAccess.updateCurrentUserInfo("first_tapped_off_net_contact", true);
		}
		return store;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return loadStore((Void[]) objects);
	}
}
