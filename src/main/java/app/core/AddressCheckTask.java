/*
 * Runnable that rechecks a resolved contact: an emergency number gets the contact dialog, and any
 * other address goes to the starter's dispatchCall.
 */
package app.core;

class AddressCheckTask implements Runnable {
	final CallStarter starter;
	final ContactAddressInfo contactInfo;
	 
	AddressCheckTask(CallStarter starter, ContactAddressInfo contactInfo) {
		this.starter = starter;
		this.contactInfo = contactInfo;
	}

	@Override
	public void run() {
		if (AppConfig.PhoneValidator.isEmergencyNumber(contactInfo.getAddressE164())) {
			starter.showContactDialog(contactInfo.getAddressE164());
		} else {
			starter.dispatchCall(contactInfo);
		}
	}
}
