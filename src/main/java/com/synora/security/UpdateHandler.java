/*
 * Runs on the main looper and turns update results into UI. NEWER opens a dialog whose OK calls
 * showUpgradeProgress. Every other code first dismisses activity.progressDialog, then either
 * starts the install intent carried in obj or shows a long toast.
 */
package com.synora.security;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Results of the update threads, on the main thread.
 */
class UpdateHandler extends Handler {

    /** The daily check found a newer version. */
    static final int NEWER = 1;

    /** The apk is downloaded; obj is the install intent. */
    static final int DOWNLOADED = 2;

    static final int NEWEST = 3;

    static final int UNREACHABLE = 4;

    final SecurityManageActivity activity;

    UpdateHandler(SecurityManageActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == NEWER) {
            new AlertDialog.Builder(activity).setTitle(R.string.upgrade_software_title)
                    .setMessage(R.string.home_update_ask)
                    .setPositiveButton(R.string.ok, (dialog, which) -> SecurityManageActivity.showUpgradeProgress(activity))
                    .setNegativeButton(R.string.button_cancel, null).show();
            // Returning here leaves progressDialog untouched for NEWER.
            return;
        }
        activity.progressDialog.dismiss();
        if (msg.what == DOWNLOADED) {
            activity.startActivity((Intent) msg.obj);
        } else {
            // Any code other than DOWNLOADED that is not NEWEST, UNREACHABLE included, shows the
            // unreachable message.
            Toast.makeText(activity, msg.what == NEWEST ? R.string.home_update_newest
                    : R.string.home_update_unreachable, Toast.LENGTH_LONG).show();
        }
    }
}
