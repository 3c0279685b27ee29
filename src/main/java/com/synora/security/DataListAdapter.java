/*
 * Adapter over a record list that shows, for each TData, the file name of its original path and a
 * state label; DataGridAdapter extends it to add a thumbnail. The list passed in is kept as the
 * same object, so later changes to it appear after notifyDataSetChanged.
 */
package com.synora.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synora.security.Function.Common;

import java.io.File;
import java.util.ArrayList;

/** The documents list: each record's name and whether it is encrypted. */
class DataListAdapter extends BaseAdapter {

    final Context context;
    final SecurityDataEncryptActivity activity;
    final ArrayList list;

    DataListAdapter(Context context, SecurityDataEncryptActivity activity, ArrayList list) {
        this.context = context;
        this.activity = activity;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.data_enc_item, parent, false);
        // Only the last path segment is shown, so /sdcard/a/b.jpg shows as b.jpg. State 1 maps to
        // enc_state_1 and any other value maps to enc_state_0.
        Common.TData data = (Common.TData) list.get(position);
        ((TextView) view.findViewById(R.id.encName)).setText(new File(data.originalPath).getName());
        ((TextView) view.findViewById(R.id.encState)).setText(data.state == 1 ? R.string.enc_state_1 : R.string.enc_state_0);
        return view;
    }
}
