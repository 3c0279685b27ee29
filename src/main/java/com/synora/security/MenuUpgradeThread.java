package com.synora.security;

import java.io.IOException;

/**
 * Upgrade from the options menu: checks, then downloads a newer version or tells it is the newest.
 */
class MenuUpgradeThread extends UpgradeThread {

    MenuUpgradeThread(SecurityManageActivity activity) {
        super(activity);
    }

    @Override
    public void run() {
        try {
            activity.updateManager = activity.securityChecker.check();
        } catch (IOException e) {
            activity.updateHandler.sendEmptyMessage(UpdateHandler.UNREACHABLE);
            return;
        }
        if (activity.updateManager == null) {
            activity.updateHandler.sendEmptyMessage(UpdateHandler.NEWEST);
        } else {
            super.run();
        }
    }
}
