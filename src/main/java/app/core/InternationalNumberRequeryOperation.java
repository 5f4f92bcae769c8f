/*
 * Finds stored contacts whose device phone number is international, excluding +1 and 001 numbers.
 * For each joined server row it queries the device phone data by the native id in column 3. It
 * tests the device number's prefix, and for each match it collects the contact id with the
 * formatted number. The pairs are written back in one updateNames call, and after() logs a step.
 */
package app.core;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class InternationalNumberRequeryOperation extends AbstractSyncOperation {

    @Override
    protected Object during(Object arg) {
        return requeryInternationalNumbers((Void) arg);
    }

    @Override
    protected Object after(Object arg) {
        return logResult((Void) arg);
    }

    protected Void requeryInternationalNumbers(Void arg) {
        Cursor cursorServer = null;
        Cursor cursorNAB = null;
        List<Pair<Long, String>> contactIdPairs = new ArrayList<Pair<Long, String>>();

        try {
            cursorServer = ContactDataAccess.queryAllJoined();

            while (cursorServer.moveToNext()) {
                long nabId = cursorServer.getLong(3);              // NAB id for a server contact
                DebugCheck.checkArgument(BuildFlags.DEBUG && nabId > 0, "Native address id is invalid: " + nabId);

                // Rows with a native id of 0 or less skip the device lookup.
                if (nabId > 0) {
                    // Selects device phone rows whose first projection column equals the native
                    // id. The id is bound as a selection argument.
                    cursorNAB = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            ContactProjections.PROJECTION_DATA_FULL,
                            ContactProjections.PROJECTION_DATA_FULL[0] + " = ? ",
                            new String[]{String.valueOf(nabId)},
                            null);

                    if (cursorNAB != null  // cursor is valid
                            && cursorNAB.moveToFirst()) { // it has data in it

                        // phone address from NAB
                        String phoneAddressNAB = cursorNAB.getString(3);

                        // Keeps numbers that start with "+" or "00" but not "+1" or "001". For
                        // example, "+44 20 ..." and "0044 ..." pass, "+1 555 ..." and "001 555
                        // ..." fail, and an empty or local number fails.
                        if (!TextUtils.isEmpty(phoneAddressNAB)
                                && !phoneAddressNAB.startsWith("+1")
                                && !phoneAddressNAB.startsWith("001")
                                && (phoneAddressNAB.startsWith("+")
                                || phoneAddressNAB.startsWith("00"))) {

                            String formattedAddress = AppConfig.PhoneNumberFormatter.format(cursorNAB.getString(3));
                            long contactId = cursorServer.getLong(0);

                            AppLogger.getInstance().log(Level.INFO, "Requery for contactId = " + contactId +
                                    " address from NAB = " + formattedAddress +
                                    " old address = " + cursorServer.getString(2));
                            // The pair links the server contact id (column 0) with the formatted
                            // device number. The old number (column 2) is only logged.
                            contactIdPairs.add(Pair.create(contactId, formattedAddress));
                        }
                    }
                }

                // The device cursor is closed after each server row, so at most one stays open
                // across iterations.
                SqliteUtils.closeQuietly(cursorNAB);
            }
        } finally {
            SqliteUtils.closeQuietly(cursorServer);
            SqliteUtils.closeQuietly(cursorNAB);
        }

        // With no matches there is no update call.
        if (contactIdPairs.size() > 0) {
            ContactDataAccess.updateNames(contactIdPairs);
        }

        return arg;
    }

    protected Void logResult(Void arg) {
        timeLogger.logStepWithMessage("handled requery international numbers");

        return arg;
    }

}
