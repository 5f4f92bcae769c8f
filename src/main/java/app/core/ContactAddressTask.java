/*
 * Contact lookup task for a dialpad address. When the task finishes, it stores the result in the
 * dialpad fragment's contactAddress field and then passes it to handleContactAddress.
 */
package app.core;

import com.galvidex.textfree.call.fragments.DialpadFragment;

public class ContactAddressTask extends AddressContactLookupTask {
    final DialpadFragment fragment;

    public ContactAddressTask(DialpadFragment fragment, String address) {
        super(address);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Object result) {
        applyContactAddress((ContactAddressInfo) result);
    }

    protected void applyContactAddress(ContactAddressInfo addressNonNumeric) {
        fragment.contactAddress = addressNonNumeric;
        fragment.handleContactAddress(addressNonNumeric);
    }
}
