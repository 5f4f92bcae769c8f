/*
 * Runs as a TaskBase built from two strings and, on completion, asks the owning call-details
 * fragment to repopulate its call details, but only when AppConfig.ViewHelpers.canPopulate allows
 * it for that fragment.
 */
package app.core;

class AutoReplyLoadTask extends TaskBase {
    final BaseCallDetailsFragment owner;
    AutoReplyLoadTask(BaseCallDetailsFragment owner, String firstParam, String secondParam) {
        super(firstParam, secondParam);
        this.owner = owner;
    }

    protected void onPostExecute(Object args) {
        // The result must be a ContactAddressInfo or this cast throws.
        handleResult((ContactAddressInfo)args);
    }

    protected void handleResult(ContactAddressInfo result) {
        if (AppConfig.ViewHelpers.canPopulate(owner)) {
            owner.populateCallDetails();
        }
    }
}
