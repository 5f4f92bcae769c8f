/*
 * Defers one user-info write: the key, value and tag captured at construction go to
 * ContactDataAccess.updateUserInfoForUser when run() is called.
 */
package app.core;

final class ContactUpdateRunnable implements Runnable {

  final String key;
  final Object value;
  final String tag;

  ContactUpdateRunnable(final String key, final Object value, final String tag) {
    this.key = key;
    this.value = value;
    this.tag = tag;
  }

  @Override
  public void run() {
    ContactDataAccess.updateUserInfoForUser(key, value, tag);
  }
}
