/*
 * Walks every contact address row and calls queryContactByAddress, with both flags true, for each
 * row's address. Every contact address whose id comes back from that call is deleted. The method
 * returns true after a full pass over a non-null cursor, and false when the cursor is null or
 * anything throws.
 */
package app.core;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

final class EmptyThreadPurger implements BaseDatabase.Task<Boolean> {

    @Override
    public Boolean execute() {
        return removeEmptyThreads();
    }
      public Boolean removeEmptyThreads(){
          Cursor cursor = null;
          try {
              final MessagingDatabase db = MessagingDatabase.getInstance();
              cursor = db.getAllContactAddressesSortedBy();
              // Deletion waits until the scan is finished, so no row is removed while the cursor
              // over those rows is still being read.
              final List<Long> emptyThreads = new ArrayList<Long>();
              if (cursor != null) {
                  while(cursor.moveToNext()) {
                      final CompanyContact contact = new CompanyContact(cursor);
                      final ContactAddressInfo contactAddress = ContactDataAccess.queryContactByAddress(contact.getAddress(), true, true);
                      if (contactAddress != null) {
                          emptyThreads.add(contactAddress.getId());
                      }
                  }

                  for(final Long threadId : emptyThreads) {
                      // The id is passed to deleteContactAddressById as a string.
                      db.deleteContactAddressById(threadId.toString());
                  }
                  return true;
              }else {
                  return false;
              }
          } catch (Exception e) {
              AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
          } finally {
              SqliteUtils.closeQuietly(cursor);
          }
       // Reached only after an exception, since both branches inside the try return.
       return false;
      }
}
