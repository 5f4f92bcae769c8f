/*
 * Lookup task that builds a conversation intent for the found contact and passes only that
 * intent's extras to the fragment's callbacks, when callbacks are set. The intent carries the
 * contact's address details, the attachment path from the fragment arguments, and one more
 * argument read under a key that decodeString produces.
 */
package app.core;

import android.content.Intent;

import com.galvidex.textfree.call.fragments.NewMessageFragment;

/**
 * Task that opens a conversation with the tapped contact once it has been loaded.
 */
public class OpenContactConversationTask extends AddressContactLookupTask {
    /**
     * Byte table read by decodeString; each output byte after the first adds one of these bytes to
     * the previous output byte.
     */
    private static final byte[] encodedKey = { 36, 19, 26, -26, -17, 17, -6 };
    private static int seedValue = 104;
    private static int decodeState = 0;
    private static int flowCounter = 1;
	final NewMessageFragment fragment;

    public OpenContactConversationTask(NewMessageFragment fragment, String textKey) {
		super(textKey);
		this.fragment = fragment;
	}

	@Override
    protected void onPostExecute(Object object) {
        ContactAddressInfo contactAddressInfo = (ContactAddressInfo) object;
        openConversation(contactAddressInfo);
    }

    /**
     * Hands the conversation intent extras to the fragment's callbacks.
     * @param contactAddressInfo
     *            can't be null
     */
    protected void openConversation(ContactAddressInfo contactAddressInfo) {
        // The key string is interned before it is looked up in the fragment's arguments.
        final Intent conversationActivity = AppConfig.PurchaseLoggerLocator.conversationIntent(
                fragment.getActivity(), false, contactAddressInfo.getAddressE164(),
                contactAddressInfo.getAddressType(),
                contactAddressInfo.getDisplayNameOrAddress(),
                null,
                contactAddressInfo.getNativeContactId(),
                -1L,
                fragment.getArguments().getString(decodeString((short) 0, (byte) 0, 0).intern()),
                fragment.getArguments().getString("attachment_path"),
                false);

        // With no callbacks set, the intent is built but discarded.
        if (fragment.callbacks != null) {
				int decGroup = flowCounter + 23;
				decodeState = decGroup % 128;
				if ((decGroup % 2) != 0) {}
            fragment.callbacks.openConversation(conversationActivity.getExtras());
        }
    }

    // Rebuilds a string from the encoded byte table.
    private static String decodeString(short short1, byte offsetValue, int length)
    {
        byte buffer[] = (byte[])null;
        try
        {
            buffer = encodedKey;
            // The output is 3 * offsetValue + 4 bytes long. The first byte is 116 + 3 * length,
            // and each later byte is the previous byte plus the next table byte plus 2, reading
            // the table from index 4 - 3 * short1. The (0, 0, 0) call above writes four bytes and
            // reads table indices 4 to 6.
            int povrhValue = 3 * offsetValue;
            int offs = 0;
            povrhValue += 4;
           int countPlus = 4 - 3 * short1;
            int static1 = 116 + 3 * length;
            byte outArray[] = new byte[povrhValue];
            boolean writeFirst = true;
            int nextChar = 0;
            if(buffer == null)
            {
                int countSameAsLen = povrhValue;
                int tidyCount = countPlus;
                int flowGroup = decodeState + 123;
                flowCounter = flowGroup % 128;
                int flowFlag = flowGroup % 2 == 0 ? 44 : 93;
                for(;;)
                {
                    switch (flowFlag)
                    {
                       case 44: countPlus++;
                    		countSameAsLen = (countSameAsLen + tidyCount) + 2;
                    		break;
                       case 93: writeFirst = false;
                    		break;
                    	default: flowFlag = 93;
                    	continue;
                    }
                break;
                }
                static1 = countSameAsLen;
                nextChar = tidyCount;
            }
            if(writeFirst)
            {
            	outArray[offs++] = (byte)static1;
                if(offs == povrhValue) {
                    // new String(bytes, 0) is the hibyte constructor: each char takes a byte's 8
                    // bits with a zero high byte.
                    return new String(outArray, 0);
                }
                nextChar = buffer[countPlus];
            }
            for(;;)
            {
                countPlus++;
               int charCount = static1 + nextChar;
               int flowGroup = flowCounter + 51;
                decodeState = flowGroup % 128;
               if(flowGroup % 2 != 0) {}
                static1 = charCount + 2;
                outArray[offs++] = (byte)static1;
                if(offs == povrhValue) {
                    return new String(outArray, 0);
                }
              nextChar = buffer[countPlus];
            }
        }
		catch (Exception e) {
			throw rethrow(e);
		}
    }
    /**
     * Rethrows any exception unchanged; the cast to T is erased, so a checked exception also
     * passes unwrapped, and the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
