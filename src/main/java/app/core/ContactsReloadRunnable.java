/*
 * Forces a contact reload by restarting the fragment's loader with fresh arguments.
 */
package app.core;

class ContactsReloadRunnable implements Runnable {

    final BaseContactListFragment contactListFragment;

    ContactsReloadRunnable(BaseContactListFragment contactListFragment) {
        this.contactListFragment = contactListFragment;
    }

    @Override
    public void run() {
        contactListFragment.updateContacts(true);
    }
}
