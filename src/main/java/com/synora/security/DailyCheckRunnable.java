package com.synora.security;

import java.io.IOException;

/**
 * The once-a-day check: stores the day and tells the handler of a newer version.
 */
class DailyCheckRunnable implements Runnable {

    final SecurityManageActivity activity;

    final int currDay;

    DailyCheckRunnable(SecurityManageActivity activity, int currDay) {
        this.activity = activity;
        this.currDay = currDay;
    }

    @Override
    public void run() {
        try {
            activity.updateManager = activity.securityChecker.check();
        } catch (IOException e) {
            // Unreachable: Day stays old, so the next start checks again.
            return;
        }
        activity.store.putInt("Day", currDay);
        if (activity.updateManager != null) {
            activity.updateHandler.sendEmptyMessage(UpdateHandler.NEWER);
        }
    }
}
