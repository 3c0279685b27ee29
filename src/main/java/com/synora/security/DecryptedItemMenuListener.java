/*
 * Acts on the menu of a record whose file is currently decrypted, using the selected record's
 * original path. Choice 0 encrypts it again, 1 opens the file, and 2 shows the delete dialog; any
 * other choice does nothing.
 */
package com.synora.security;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.synora.security.Function.Common;

import java.io.File;
import java.io.IOException;

/** Menu of a decrypted item: encrypt again, open, delete, back. */
class DecryptedItemMenuListener implements DialogInterface.OnClickListener {

    final SecurityDataEncryptActivity activity;

    DecryptedItemMenuListener(SecurityDataEncryptActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        String path = ((Common.TData) activity.dataList.get(activity.selectedPosition)).originalPath;
        // Type 4 is encrypted without a thumbnail. Other types get one first, decoded as a picture
        // for type 2 and taken from the video otherwise.
        if (which == 0 && activity.encryptType == 4) {
            SecurityDataEncryptActivity.encryptNotAdding(activity, path);
        } else if (which == 0) {
            Bitmap bitmap = activity.encryptType == 2 ? SecurityDataEncryptActivity.decodeScaledBitmap(path)
                    : activity.getVideoThumbnail(path);
            try {
                SecurityDataEncryptActivity.encryptBytesNotAdding(activity, path,
                        bitmap == null ? null : SecurityDataEncryptActivity.bitmapToBytes(bitmap));
            } catch (IOException e) {
                // Message 50 makes EncryptHandler show the read error and return before it touches
                // the progress dialog.
                activity.handler.sendEmptyMessage(50);
            }
        } else if (which == 1) {
            SecurityDataEncryptActivity.setPickingMedia(activity);
            SecurityDataEncryptActivity.openFile(activity, new File(path));
        } else if (which == 2) {
            SecurityDataEncryptActivity.showDeleteDialog(activity);
        }
    }
}
