/*
 * Applies a past-accounts result to LoginHistoryFragment. It replaces the fragment's accounts with
 * the result's list, then asks the fragment to redraw its account views.
 */
package app.core;

class GreetingResultUpdater implements Runnable {
    final LoginHistoryFragment owner;
    final GetPastAuthAccountsRequest.AccountsResult result;

    GreetingResultUpdater(LoginHistoryFragment owner, GetPastAuthAccountsRequest.AccountsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        this.owner.accounts = this.result.getAccounts();
        this.owner.updateAccountViews();
    }
}
