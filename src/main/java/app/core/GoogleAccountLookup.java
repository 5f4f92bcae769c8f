/*
 * Returns the first device account name that matches the platform's email address pattern. It
 * looks at Google accounts first and falls back to all accounts only when there are none. It
 * returns null if no name matches.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class GoogleAccountLookup {
	@SuppressWarnings("deprecation")
	public static String findGoogleEmail(Context context) {

		Account[] googleAccts = AccountManager.get(context).getAccountsByType("com.google");
		if (googleAccts.length == 0) {
			googleAccts = AccountManager.get(context).getAccounts();
		}
		
		for (Account account : googleAccts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
}
