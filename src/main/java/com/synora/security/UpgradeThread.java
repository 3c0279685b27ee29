package com.synora.security;

import java.io.IOException;

/**
 * Downloads the apk of activity.updateManager and hands the install intent to the handler.
 */
class UpgradeThread extends Thread {

    final SecurityManageActivity activity;

    UpgradeThread(SecurityManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.updateHandler.obtainMessage(UpdateHandler.DOWNLOADED, activity.updateManager.download())
                    .sendToTarget();
        } catch (IOException e) {
            activity.updateHandler.sendEmptyMessage(UpdateHandler.UNREACHABLE);
        }
    }
}
