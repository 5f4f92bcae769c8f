/*
 * Runnable that asks the purchase fragment to start its purchase flow automatically, if
 * appropriate, when run.
 */
package app.core;

import com.galvidex.textfree.call.fragments.PurchaseFragment;

public class PurchaseAutoStarter implements Runnable {
	final PurchaseFragment fragment;
	
	public PurchaseAutoStarter(PurchaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.autoStartPurchaseFlowIfAppropriate();
	}
}
