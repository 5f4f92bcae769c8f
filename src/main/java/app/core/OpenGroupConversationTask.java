/*
 * Group contacts task that turns its result, the list of group members, into one normalized group
 * address. It builds a group conversation intent from the members and that address, and passes the
 * intent's extras to the fragment's callbacks when they are set. The cursor given at construction
 * is closed afterwards, whether or not callbacks exist.
 */
package app.core;

import android.content.Intent;
import android.database.Cursor;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

import java.util.ArrayList;

/**
 * Task that opens a group conversation with the loaded contacts.
 */
public class OpenGroupConversationTask extends NewMessageFragment.GroupContactsTask {
    /**
     * Byte table read by decodeString; the call made here reads indices 4 to 6.
     */
    private static final byte[] encodedKey = { 125, 48, 38, -86, -17, 17, -6 };
    private static int seedValue = 97;
    private static int decodeState = 0;
    private static int flowCounter = 1;
	final NewMessageFragment.GroupCursorHandler owner;
	final Cursor cursor;

	public OpenGroupConversationTask(NewMessageFragment.GroupCursorHandler owner, boolean textKey, Cursor cursor) {
		// GroupContactsTask is an inner class of NewMessageFragment, so its constructor needs an
		// enclosing instance, which owner.fragment supplies here.
		owner.fragment.super(textKey);
		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
    protected void onPostExecute(Object object) {
        ArrayList<ContactAddressAndName> grNumbers = (ArrayList<ContactAddressAndName>) object;
        openGroupConversation(grNumbers);
    }
    /**
     * Hands the group conversation intent extras to the fragment's callbacks and closes the cursor.
     * @param grNumbers the group members
     */
  protected void openGroupConversation(ArrayList<ContactAddressAndName> grNumbers) 
  {
        String groupAddress = AppConfig.NumberNormalizer.normalize(grNumbers, true);
    	final Intent conversationActivity = AppConfig.PurchaseLoggerLocator.groupConversationIntent(
                owner.fragment.getActivity(), false, null, -1L,
                null,
                null, groupAddress,
                grNumbers, -1L, 
                owner.fragment.getArguments().getString(decodeString((short) 0, (short) 0, 0).intern()),
                owner.fragment.getArguments().getString("attachment_path"),
                true);
    	 if (owner.fragment.callbacks != null) {
				int decGroup = decodeState + 1;
				flowCounter = decGroup % 128;
				if ((decGroup % 2) == 0) {}
             owner.fragment.callbacks.openConversation(conversationActivity.getExtras());
     }
        // The cursor is closed only after the intent is built and the extras are handed over.
        SqliteUtils.closeQuietly(cursor);
    }

  // Rebuilds a string from the encoded byte table.
  private static String decodeString(short short1, short argcount, int offset)
  {
     byte buffer[] = encodedKey;
     // The third argument moves the table start by four per unit, the second shortens the output
     // by two bytes per unit, and the first raises the seed of 116 by four per unit. With (0, 0,
     // 0), it writes four bytes, each after the first being the previous byte plus the next table
     // byte plus 2.
     int povrhValue = 4 * offset + 4;
      int length = 4 - 2 * argcount;
      int pn = 116 + 4 * short1;
      byte outArray[] = new byte[length];
      int static1 = 0;
      int countPlus;
      if(buffer == null)
      {
          countPlus = povrhValue;
      } else
      {
    	  outArray[static1++] = (byte)pn;
           if(static1 == length) {
               return new String(outArray, 0);
           }
           countPlus = pn;
           pn = buffer[povrhValue];
      } 
      for(;;)
      {
          countPlus = countPlus + pn + 2;
           povrhValue++;
           int seedPower = 95;
            int decGroup = decodeState + seedPower;
            flowCounter = decGroup % 128;
           if((decGroup % 2) == 0) {}
             outArray[static1++] = (byte)countPlus;
          if(static1 == length) {
              // The hibyte String constructor turns each byte into a char with a zero high byte.
              return new String(outArray, 0);
          }
          pn = buffer[povrhValue];
      }  
    }  
}
