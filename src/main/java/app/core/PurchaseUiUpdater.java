/*
 * Runnable that refreshes the purchase fragment's UI for whatever productToBuy holds at the moment
 * it runs.
 */
package app.core;

import com.galvidex.textfree.call.fragments.PurchaseFragment;

public class PurchaseUiUpdater implements Runnable {
	final PurchaseFragment fragment;
	
	public PurchaseUiUpdater(PurchaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.updateUI(fragment.productToBuy);
	}
}
