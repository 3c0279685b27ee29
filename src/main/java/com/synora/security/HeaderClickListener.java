/*
 * Opens the settings screen for a result when the home grid's header is tapped.
 */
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
        // Raised before the start, so it is already set when this activity pauses and stops for
        // the new screen.
        activity.startingSubActivity = true;
        activity.startActivityForResult(new Intent(activity, SecuritySettingsActivity.class),
                SecurityManageActivity.REQUEST_SETTINGS);
    }
}
