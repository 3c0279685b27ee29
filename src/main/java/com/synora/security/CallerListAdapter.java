package com.synora.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synora.security.Function.Common.TData;

import java.util.List;

/**
 * Private contacts: name and number, and in selection mode a checkbox whose id is the row
 * position, as the activity's onCheckedChanged expects.
 */
class CallerListAdapter extends ArrayAdapter {
	final SecurityVipActivity activity;

	CallerListAdapter(Context context, SecurityVipActivity activity, List list) {
		super(context, R.layout.vip_caller_row, android.R.id.text1, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TData data = (TData) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(data.name);
		((TextView) row.findViewById(android.R.id.text2)).setText(data.number);
		if (row.getTag() == null) {
			// The checkbox's id becomes the row position, so the row keeps it as its tag.
			row.setTag(row.findViewById(R.id.vip_row_check));
		}
		CheckBox box = (CheckBox) row.getTag();
		box.setOnCheckedChangeListener(null);
		box.setChecked(activity.selectedItems.contains(data));
		box.setId(position);
		box.setOnCheckedChangeListener(activity);
		box.setVisibility(activity.selectionMode == 1 ? View.VISIBLE : View.GONE);
		return row;
	}
}
