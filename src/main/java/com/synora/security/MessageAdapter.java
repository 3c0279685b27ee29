/*
 * Binds each stored message to a message_detail_item row, recycling convertView, with its body and
 * formatted date. The row's checkbox shows activity.checkedStates at the same position and writes
 * each click back into it, so checkedStates holds one Boolean per message in the same order;
 * ResetSelectedRunnable later reads those flags to pick the messages it restores.
 */
package com.synora.security;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synora.security.Function.Common;

import java.util.ArrayList;

/** Body and date; in selection mode a checkbox bound to checkedStates. */
class MessageAdapter extends BaseAdapter {

    final SecurityMessageActivity activity;
    private final Context ctx;
    private final ArrayList messages;

    MessageAdapter(Context ctx, SecurityMessageActivity activity, ArrayList messages) {
        this.ctx = ctx;
        this.activity = activity;
        this.messages = messages;
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(ctx).inflate(R.layout.message_detail_item, parent, false);
        Common.TData data = (Common.TData) messages.get(position);
        ((TextView) convertView.findViewById(R.id.message_detail_body)).setText(data.body);
        ((TextView) convertView.findViewById(R.id.message_detail_date))
                .setText(DateFormat.format("yyyy-MM-dd kk:mm", data.date));
        final CheckBox check = convertView.findViewById(R.id.message_detail_check);
        // Outside selection mode the checkbox is GONE, so it takes no space in the row.
        check.setVisibility(activity.selectionMode ? View.VISIBLE : View.GONE);
        // Set from the stored flag on every bind, so a recycled row never keeps the tick of the
        // message it showed before.
        check.setChecked((Boolean) activity.checkedStates.get(position));
        // A new listener replaces the old one on each bind, so a recycled row writes to its
        // current position, not the one it held earlier.
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the box after the click has toggled it, so the stored flag matches what
                // the user sees.
                activity.checkedStates.set(position, check.isChecked());
            }
        });
        return convertView;
    }
}
