package app.core;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.galvidex.textfree.call.fragments.ContactsFragment;

/**
 * Starts a new conversation for a contact.
 */
public class StartConversationTask implements Runnable {
    /**
     * Counters shared by every decode call. Each step stores a sum mod 128 into one of them, and
     * that sum's parity picks one of two branches that compute the same next byte.
     */
    private static int decodeState = 0;
    private static int decodeKey = 1;
    /**
     * Source bytes for decode; with indexSeed 0, reading starts at index 4.
     */
    private static final byte[] encodedData = {24, -76, 98, 109, -17, 17, -6};
    private static int decodeSeed = 222;
    final ContactsFragment fragment;
    final ContactAddressInfo contact;

    public StartConversationTask(final ContactsFragment fragment, final ContactAddressInfo contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        try {
            final FragmentActivity activity = this.fragment.getActivity();
            // The contact supplies the E.164 address, address type, display name and native
            // contact id; the other slots are null, false or -1.
            Intent intent = AppConfig.PurchaseLoggerLocator.buildConversationIntent(activity, false,
                    this.contact.getAddressE164(), this.contact.getAddressType(),
                    this.contact.getDisplayNameOrAddress(), null, this.contact.getNativeContactId(), -1L, null, null,
                    false);
            // Carries over an attachment path given to the hosting activity; getStringExtra
            // returns null when it is absent, so null is stored then.
            intent.putExtra("attachment_path",
                    this.fragment.getActivity().getIntent().getStringExtra("attachment_path"));
            // The same key is decoded twice, once for writing and once for reading; intern returns
            // the canonical String instance.
            intent.putExtra(decode((byte) 0, (short) 0, 0).intern(),
                    this.fragment.getActivity().getIntent().getStringExtra(decode((byte) 0, (short) 0, 0).intern()));
            this.fragment.startConversationScreen(intent);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Decodes a string from {@link #encodedData}.
     */
    private static String decode(byte lengthSeed, short indexSeed, int valueSeed) {
        try {
            byte[] data = encodedData;
            int outIndex = 0;
            // The seeds set the start: first byte 116 - 3*valueSeed, read position 3 -
            // 3*indexSeed, output length 2*lengthSeed + 4; with all seeds 0 the buffer holds 4
            // bytes.
            int current = 116 - valueSeed * 3;
            int dataIndex = 3 - indexSeed * 3;
            int length = lengthSeed * 2 + 4;
            byte[] out = new byte[length];
            int previous = 0;
            int delta = 0;
            int state;
            if (data == null) {
                previous = length;
                delta = dataIndex;
                int counter = decodeState + 101;
                decodeKey = counter % 128;
                int branch = 0;
                int flag;
                if (counter % 2 == 0) {
                    flag = 0;
                } else {
                    branch = 44;
                    flag = 1;
                }
                while (true) {
                    if (flag != 0) {
                        switch (branch) {
                            case 0:
                                current = previous + delta + 2;
                                state = 0;
                                break;
                            case 44:
                                state = 1;
                                break;
                            default:
                                flag = 0;
                                continue;
                        }
                        break;
                    }
                    branch = 0;
                    flag = 1;
                }
            } else {
                state = 0;
            }
            Exception error;
            decodeLoop:
            while (true) {
                if (state == 0) {
                    // The index advances before each read, so the first table byte used is at
                    // start position + 1.
                    dataIndex++;
                    out[outIndex++] = (byte) current;
                    if (outIndex == length) {
                        // new String(bytes, hibyte) widens each byte to a char with high byte 0,
                        // so no charset is involved.
                        return new String(out, 0);
                    }
                    previous = current;
                    delta = data[dataIndex];
                    int counter = decodeKey + 29;
                    decodeState = counter % 128;
                    int branch = 0;
                    int flag;
                    // Both branches end with current = previous + delta + 2; the parity decides
                    // only whether it runs here or in the state 1 path below.
                    if (counter % 2 != 0) {
                        flag = 0;
                    } else {
                        branch = 76;
                        flag = 1;
                    }
                    while (true) {
                        if (flag != 0) {
                            switch (branch) {
                                case 1:
                                    current = previous + delta + 2;
                                    break;
                                case 76:
                                    state = 1;
                                    continue decodeLoop;
                                default:
                                    flag = 0;
                                    continue;
                            }
                            break;
                        }
                        branch = 1;
                        flag = 1;
                    }
                } else {
                    current = previous + delta + 2;
                }
                int counter;
                int next;
                try {
                    counter = decodeState + 83;
                    next = counter % 128;
                } catch (Exception caught) {
                    error = caught;
                    break;
                }
                try {
                    try {
                        decodeKey = next;
                        int parity = counter % 2;
                    } catch (Exception caught) {
                        error = caught;
                        break;
                    }
                } catch (Exception caught) {
                    throw caught;
                }
                state = 0;
            }
            throw error;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception escape without a throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
