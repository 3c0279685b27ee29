/*
 * Bound to the main looper, so posted cipher results are handled on the thread that may touch
 * views. On success it either adds a new record for a file just encrypted from the media picker,
 * or updates the selected record: it flips the state, moves the file between the original and
 * encrypted paths, and saves the record. In both cases the ProtectInfo counter moves by one.
 */
package com.synora.security;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synora.security.Function.Common;

import java.io.File;

/**
 * Results of the cipher runnables: what = result code (or 50: a picked item could not be read),
 * arg1 = 1 after encrypting, 0 after decrypting.
 */
class EncryptHandler extends Handler {

    final SecurityDataEncryptActivity activity;

    EncryptHandler(SecurityDataEncryptActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /** The current space's pattern, the cipher's key. */
    static String key(SecurityDataEncryptActivity activity) {
        // Space 3 uses the Password_2 entry; every other space uses the Password entry.
        return activity.dataStore.getString(activity.spaceUsed == 3 ? "Password_2" : "Password");
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 50) {
            activity.showMessage(activity.getString(R.string.enc_read_error));
            return;
        }
        activity.progressDialog.dismiss();
        if (msg.what != 0) {
            SecurityDataEncryptActivity.handleEncryptError(activity, msg.what);
            return;
        }
        boolean encrypted = msg.arg1 == 1;
        if (encrypted && activity.fromMedia) {
            SecurityDataEncryptActivity.addEncryptedRecord(activity);
        } else {
            Common.TData data = (Common.TData) activity.dataList.get(activity.selectedPosition);
            // arg1 doubles as the new state, 1 for encrypted and 0 for decrypted, and chooses
            // which path the file is renamed from and to.
            data.state = msg.arg1;
            new File(encrypted ? data.originalPath : data.encryptedPath)
                    .renameTo(new File(encrypted ? data.encryptedPath : data.originalPath));
            activity.dataStore.update("DataEncryptTable", data);
            activity.adapter.notifyDataSetChanged();
        }
        // For example, ProtectInfo 4 becomes 5 after an encryption and 3 after a decryption.
        activity.dataStore.putInt("ProtectInfo", activity.dataStore.getInt("ProtectInfo") + (encrypted ? 1 : -1));
    }
}
