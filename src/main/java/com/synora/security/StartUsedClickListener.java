package com.synora.security;

import android.content.Intent;
import android.view.View;

/**
 * The second space's start button: opens the lock screen to set the second pattern (request 10).
 */
class StartUsedClickListener implements View.OnClickListener {

    final SecuritySpace2Activity activity;

    StartUsedClickListener(SecuritySpace2Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        SecuritySpace2Activity.markUsageStarted(activity);
        Intent intent = new Intent(activity, SecurityLockActivity.class);
        intent.putExtra("security_options", "2");
        activity.startActivityForResult(intent, 10);
    }
}
