/*
 * Task that waits for its contact result and then builds a conversation intent. The intent draws
 * on the normalized recipients, the current cursor row and the fragment's arguments, and its
 * extras go to the fragment's callbacks. The task owns the cursor and closes it after building the
 * intent.
 */
package app.core;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

import java.util.ArrayList;

public class ContactShareTask extends NewMessageFragment.GroupContactsTask
{

    // fields
    final Cursor cursor;
    final NewMessageFragment.GroupCursorHandler host;

    public ContactShareTask(NewMessageFragment.GroupCursorHandler sharehost, boolean flag, Cursor cursor)
    {
        // GroupContactsTask is an inner class of NewMessageFragment, so this qualified super call
        // makes the handler's fragment the enclosing instance.
        sharehost.fragment.super(flag);
        host = sharehost;
        this.cursor = cursor;
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        // The result is cast to a list of ContactAddressAndName, so a result of any other type
        // fails here with ClassCastException.
        openShareIntent((java.util.ArrayList) obj);
    }

    protected void openShareIntent(ArrayList<ContactAddressAndName> arraylist)
    {
        String recipients = AppConfig.NumberNormalizer.normalize(arraylist, true);
        FragmentActivity activity = host.fragment.getActivity();
        // Columns 0, 1, 3, 4 and 5 are read by index from the current row, so the cursor must
        // already be positioned. Column 5 equal to 1 becomes the flag.
        String address = cursor.getString(1);
        long addressId = cursor.getLong(0);
        String displayName = cursor.getString(3);
        String pictureUrl = cursor.getString(4);
        String message = host.fragment.getArguments().getString(decode(0, 0, 0).intern());
        String attachmentPath = host.fragment.getArguments().getString("attachment_path");
        boolean flag = cursor.getInt(5) == 1;
        Intent intent = AppConfig.PurchaseLoggerLocator.buildIntent(activity, false, address, addressId, displayName, pictureUrl, recipients, arraylist, -1L, message, attachmentPath, flag);
        // With no callbacks the intent is built and then dropped, but the cursor is still closed
        // below.
        if (host.fragment.callbacks != null)
        {
            host.fragment.callbacks.openConversation(intent.getExtras());
        }
        SqliteUtils.closeQuietly(cursor);
    }

    private static String decode(int i, int j, int k)
    {
        byte abyte0[] = encodedData;
        int l = 4 - i * 2;
        int i1 = 116 - k * 3;
        byte abyte1[] = new byte[j * 4 + 4];
        int j1 = abyte1.length - 1;
        int k1 = -1;
        if (abyte0 == null)
        {
            i1 = j1 + -i1 + 2;
            l++;
        }
        while (true)
        {
            k1++;
            abyte1[k1] = (byte) i1;
            if (k1 == j1)
                return new String(abyte1, 0);
            byte b = abyte0[l];
            int l1 = branchCounter + 61;
            branchSeed = l1 % 128;
            i1 = i1 + -b + 2;
            l++;
        }
    }

    private static int branchSeed = 0;
    private static int branchCounter = 1;
    private static final byte encodedData[] = {
        21, -102, -66, 26, 17, -17, 6
    };
    private static int seedOffset = 62;

}
