/*
 * Binds each TData entry to a pwd_list_item row, recycling convertView. The title is shown as
 * stored; summary holds a compact stamp that is parsed with one of SecurityPasswordActivity's
 * shared formats and reformatted with displayTimeFormat.
 */
package com.synora.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synora.security.Function.Common;

import java.text.ParseException;
import java.util.ArrayList;

/** Rows of the password box: the text and its stamp shown with displayTimeFormat. */
class PasswordListAdapter extends BaseAdapter {

    final SecurityPasswordActivity activity;
    private final Context ctx;
    private final ArrayList list;

    PasswordListAdapter(Context ctx, SecurityPasswordActivity activity, ArrayList list) {
        this.ctx = ctx;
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
        if (convertView == null)
            convertView = LayoutInflater.from(ctx).inflate(R.layout.pwd_list_item, parent, false);
        Common.TData data = (Common.TData) list.get(position);
        ((TextView) convertView.findViewById(R.id.pwd_title)).setText(data.title);
        // Starts as the raw stored text, which the row keeps whenever parsing fails.
        String stamp = data.summary;
        // The length picks the parser: a 14-character stamp goes through timestampFormat, while 8
        // characters or any other length goes through dayStampFormat; a ParseException leaves the
        // raw stamp shown instead of blanking the row.
        try {
            // 14 digits when added (timestampFormat), 8 when modified (dayStampFormat)
            stamp = SecurityPasswordActivity.displayTimeFormat.format((stamp.length() == 14
                    ? SecurityPasswordActivity.timestampFormat : SecurityPasswordActivity.dayStampFormat).parse(stamp));
        } catch (ParseException e) {
        }
        ((TextView) convertView.findViewById(R.id.pwd_summary)).setText(stamp);
        return convertView;
    }
}
