/*
 * Positive button of the Clear confirmation. It deletes each message by index, refreshes the
 * adapter and swaps the list for the empty view.
 */
package com.synora.security;

import android.content.DialogInterface;
import android.view.View;

/** Confirms Clear: deletes all and shows the empty view. */
class ClearAllListener implements DialogInterface.OnClickListener {

    final SecurityMessageActivity activity;
    private final int total;

    ClearAllListener(SecurityMessageActivity activity, int total) {
        this.activity = activity;
        this.total = total;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Counting down keeps each remaining index valid while later ones are removed; for
        // example, total 3 deletes indices 2, 1, 0.
        for (int i = total - 1; i >= 0; i--) {
            SecurityMessageActivity.deleteMessage(activity, i);
        }
        activity.messageAdapter.notifyDataSetChanged();
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }
}
