/*
 * Acts on the row at activity.selectedIndex, which must be set before this menu is shown.
 */
package com.synora.security;

import android.content.DialogInterface;
import android.view.View;

import com.synora.security.Function.Common;

/** The tapped row's menu: view, modify, delete. */
class PasswordMenuClickListener implements DialogInterface.OnClickListener {

    final SecurityPasswordActivity activity;

    PasswordMenuClickListener(SecurityPasswordActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Read before the switch, so the delete case still has the entry to remove from the store
        // after taking it out of the list.
        Common.TData data = (Common.TData) activity.passwordList.get(activity.selectedIndex);
        switch (which) {
        case 0:
            SecurityPasswordActivity.showPasswordReview(activity, data.title);
            break;
        case 1:
            SecurityPasswordActivity.showModifyDialog(activity, data.title);
            break;
        case 2:
            // Deleted from the store first, then from the list, so both agree; the adapter is told
            // only after the removal.
            activity.dataStore.delete("PasswordBoxTable", data);
            activity.passwordList.remove(activity.selectedIndex);
            activity.passwordAdapter.notifyDataSetChanged();
            // The empty hint appears once the last entry goes.
            if (activity.passwordList.isEmpty())
                activity.emptyTextView.setVisibility(View.VISIBLE);
            break;
        }
    }
}
