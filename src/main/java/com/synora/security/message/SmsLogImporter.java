package com.synora.security.message;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import com.synora.security.Function.Common.TData;
import com.synora.security.Function.DataEncryptDb;

import java.util.ArrayList;

public class SmsLogImporter {

    /**
     * The number's messages (same last 9 digits) in the phone's SMS store, as UserLogTable rows of
     * type 2000 in the thread of contactRow.
     */
    public static ArrayList readMessages(Context context, String number, TData contactRow) {
        ArrayList list = new ArrayList();
        Cursor c = context.getContentResolver().query(Sms.CONTENT_URI,
                new String[] { "address", "body", "date", "type" }, "address like ?",
                new String[] { "%" + DataEncryptDb.numberSuffix(number) }, "date");
        while (c.moveToNext()) {
            TData data = new TData();
            data.type = 2000;
            data.kind = c.getInt(3);
            data.threadId = contactRow.id;
            data.name = contactRow.name;
            data.number = c.getString(0);
            data.body = c.getString(1);
            data.date = c.getLong(2);
            list.add(data);
        }
        c.close();
        return list;
    }

    /** Deletes the number's messages (same last 9 digits) from the phone's SMS store. */
    public static void deleteMessages(Context context, String number) {
        context.getContentResolver().delete(Sms.CONTENT_URI, "address like ?",
                new String[] { "%" + DataEncryptDb.numberSuffix(number) });
    }
}
