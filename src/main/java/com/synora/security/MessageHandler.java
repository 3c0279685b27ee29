/*
 * Receives the empty message ResetSelectedRunnable sends when its restore ends, on the main looper
 * so it may touch the views.
 */
package com.synora.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** Ends a restore: closes the progress, refreshes the list. */
class MessageHandler extends Handler {

    final SecurityMessageActivity activity;

    MessageHandler(SecurityMessageActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        activity.messageAdapter.notifyDataSetChanged();
        // When the restore has emptied the list, the empty view takes the list's place.
        if (activity.messages.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
        }
    }
}
