/*
 * A database task that makes one updateGroupsActive call with the list and notify flag given at
 * construction. call() and execute() do the same and return null.
 */
package app.core;

import java.util.List;

final class DeleteContactsTask implements BaseDatabase.Task {

  final List contacts;
  final boolean notify;

  DeleteContactsTask(final List contacts, final boolean notify) {
    this.contacts = contacts;
    this.notify = notify;
  }

  /**
   * Delegates to execute(), so both entry points behave the same.
   */
  public Object call() {
    return execute();
  }

  public Void execute() {
    MessagingDatabase.getInstance().updateGroupsActive(contacts, notify);
    return null;
  }
}
