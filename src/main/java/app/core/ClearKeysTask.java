/*
 * Runs ClickHandler.clearKey on every key in the set as a ManagedDatabase transaction block, then
 * returns true.
 */
package app.core;

import java.util.Set;

final class ClearKeysTask implements ManagedDatabase.TransactionBlock {

	final Set keys;
	final ClickHandler handler;


	ClearKeysTask(Set keys, ClickHandler handler) {
		this.keys = keys;
		this.handler = handler;
	}


	@Override
	public Object execute() {
		return runAll();
	}

	public Boolean runAll() {
		for (String key : (Set<String>) keys) {
			handler.clearKey(key);
		}

		return true;
	}
}
