/*
 * Reuses DataListAdapter's cell for the name and state, then adds the thumbnail the native layer
 * keeps inside each encrypted file, scaled for the grid.
 */
package com.synora.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synora.security.Function.Common;
import com.synora.security.so.NativeFunction;

import java.util.ArrayList;

/** The pictures / videos grid: the list's cell plus the thumbnail kept in the encrypted file. */
class DataGridAdapter extends DataListAdapter {

    DataGridAdapter(Context context, SecurityDataEncryptActivity activity, ArrayList list) {
        super(context, activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        String path = ((Common.TData) list.get(position)).encryptedPath;
        // When decoding gives null, the image is set to null, so a recycled cell never keeps
        // another item's picture.
        Bitmap bitmap = SecurityDataEncryptActivity.decodeBitmap(NativeFunction.getThumbnail(path));
        ((ImageView) view.findViewById(R.id.encThumb))
                .setImageBitmap(bitmap == null ? null : SecurityDataEncryptActivity.scaleForGrid(activity, bitmap));
        return view;
    }
}
