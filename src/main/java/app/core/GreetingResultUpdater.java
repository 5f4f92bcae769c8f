package app.core;

/**
 * Replaces the LoginHistoryFragment's accounts with the result's and repopulates its view.
 */
class GreetingResultUpdater implements Runnable {
    final LoginHistoryFragment owner;
    final AccountsRequest.AccountsResult result;

    GreetingResultUpdater(LoginHistoryFragment owner, AccountsRequest.AccountsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        this.owner.accounts = this.result.getAccounts();
        this.owner.populateAccounts();
    }
}
