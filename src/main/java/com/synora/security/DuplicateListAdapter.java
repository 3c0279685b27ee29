package com.synora.security;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synora.security.Function.Common.TData;

import java.util.List;

/**
 * Numbers not imported because they are listed already, with the space they are in (the same
 * prompts as getExistPrompt: space1 for type 3, space2 for type 2).
 */
class DuplicateListAdapter extends ArrayAdapter {
	final SecurityVipActivity activity;

	DuplicateListAdapter(Context context, SecurityVipActivity activity, List list) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TData data = (TData) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(data.number);
		((TextView) row.findViewById(android.R.id.text2)).setText(data.type == 3
				? R.string.vip_list_exist_space1 : R.string.vip_list_exist_space2);
		return row;
	}
}
