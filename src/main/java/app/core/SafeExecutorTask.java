/*
 * Runs an address contact lookup for the given argument. When it finishes, it gives the fragment's
 * runSafely a ContactEmailSendRunnable built on this task, which carries its label and detail.
 */
package app.core;

class SafeExecutorTask extends AddressContactLookupTask {
    final ContactDetailsFragment executor;
    final String label;
    final String detail;

    SafeExecutorTask(ContactDetailsFragment fragment, String argument, String label, String detail) {
        super(argument);
        this.executor = fragment;
        this.label = label;
        this.detail = detail;
    }

    protected void onPostExecute(Object result) {
        this.deliverResult((ContactAddressInfo)result);
    }

    protected void deliverResult(ContactAddressInfo result) {
        this.executor.runSafely(new ContactEmailSendRunnable(this));
    }
}
