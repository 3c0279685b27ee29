package com.synora.security;

import android.content.Intent;
import android.view.View;

/**
 * The home grid's header button: opens the settings screen.
 */
class HeaderClickListener implements View.OnClickListener {

    final SecurityManageActivity activity;

    HeaderClickListener(SecurityManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startingSubActivity = true;
        // 50 is the activity's request code MC.
        activity.startActivityForResult(new Intent(activity, SecuritySettingsActivity.class), 50);
    }
}
