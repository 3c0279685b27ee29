/*
 * Finds a contact name for a number by comparing numberSuffix of each encoded number. It scans
 * every phone row in provider order and returns the first match's display name.
 */
package com.synora.security.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.synora.security.Function.Common;
import com.synora.security.Function.DataEncryptDb;

public class ContactLookup {

    /** The name of the phone's contact with the same last 9 digits, "" when there is none. */
    public static String findName(Context context, String number) {
        String suffix = DataEncryptDb.numberSuffix(Common.encodeNumber(number));
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        String name = "";
        while (c.moveToNext()) {
            String n = c.getString(1);
            // Rows with a null number are skipped rather than compared.
            if (n != null && DataEncryptDb.numberSuffix(Common.encodeNumber(n)).equals(suffix)) {
                name = c.getString(0);
                break;
            }
        }
        // The cursor is closed on both the match and the no-match paths before returning.
        c.close();
        return name;
    }
}
