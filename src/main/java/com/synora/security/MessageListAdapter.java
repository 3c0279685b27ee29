/*
 * Lists private conversations in the platform two-line row, one TData per conversation.
 */
package com.synora.security;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synora.security.Function.Common.TData;

import java.util.List;

/** Private conversations: the contact, the newest message's preview and its date. */
class MessageListAdapter extends ArrayAdapter {
	final SecurityVipActivity activity;

	MessageListAdapter(Context context, SecurityVipActivity activity, List list) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or reuses the row and fills text1 from the item's toString; both
		// lines are then overwritten below.
		View row = super.getView(position, convertView, parent);
		// TextUtils.isEmpty covers both null and "", so a conversation without a name shows its
		// number; the second line joins the preview and date with two spaces.
		TData data = (TData) getItem(position);
		((TextView) row.findViewById(android.R.id.text1))
				.setText(TextUtils.isEmpty(data.name) ? data.number : data.name);
		((TextView) row.findViewById(android.R.id.text2)).setText(data.body + "  "
				+ DateFormat.format("yyyy-MM-dd kk:mm", data.date));
		return row;
	}
}
