/*
 * Writes each checked message back into the platform SMS provider and drops it from the private
 * list, then sends messageHandler an empty message, which closes the progress and refreshes the
 * list on the main thread.
 */
package com.synora.security;

import android.content.ContentValues;
import android.provider.Telephony;

import com.synora.security.Function.Common;

/** Restores the checked messages to the SMS store, from the end so indexes hold. */
class ResetSelectedRunnable implements Runnable {

    final SecurityMessageActivity activity;

    ResetSelectedRunnable(SecurityMessageActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // With rows 1 and 3 checked, 3 is handled first, so row 1 keeps its index when 3 is
        // deleted.
        for (int i = activity.messages.size() - 1; i >= 0; i--) {
            if ((Boolean) activity.checkedStates.get(i)) {
                Common.TData data = (Common.TData) activity.messages.get(i);
                ContentValues values = new ContentValues();
                values.put("address", data.number);
                values.put("body", data.body);
                values.put("date", data.date);
                // kind goes into the provider's type column, so the restored message keeps its
                // box.
                values.put("type", data.kind);
                activity.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
                SecurityMessageActivity.deleteMessage(activity, i);
            }
        }
        activity.messageHandler.sendEmptyMessage(0);
    }
}
