/*
 * Item menu of SecurityMessageActivity's list; deletion goes through the activity's static
 * deleteSelectedMessage.
 */
package com.synora.security;

import android.content.DialogInterface;

/** Item menu: 0 deletes the selected message, 1 goes back. */
class LogItemListener implements DialogInterface.OnClickListener {

    final SecurityMessageActivity activity;

    LogItemListener(SecurityMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any other item, such as 1, does nothing here and the menu closes itself.
        if (which == 0) {
            SecurityMessageActivity.deleteSelectedMessage(activity);
        }
    }
}
