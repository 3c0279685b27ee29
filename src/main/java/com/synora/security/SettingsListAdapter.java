/*
 * Binds Common.TData rows to home_settings_item views: the title and summary always, and a
 * checkbox shown for type 1, checked when value is 1 and enabled when enabled is 1. Ticking the
 * box writes 1 or 0 back into that same TData object in the list, then passes the object to the
 * SettingsChangeListener, so the list stays the source of what is shown.
 */
package com.synora.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synora.security.Function.Common;
import com.synora.security.event.SettingsChangeListener;

import java.util.List;

/**
 * Settings rows: title and summary; rows with type 1 also have a checkbox for their value.
 */
class SettingsListAdapter extends BaseAdapter {

    final Context context;

    final SettingsChangeListener listener;

    final List items;

    SettingsListAdapter(Context context, SettingsChangeListener listener, List items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.home_settings_item, parent, false);
        }
        // The list is raw, so every entry must be a Common.TData or this cast throws.
        final Common.TData item = (Common.TData) items.get(position);
        ((TextView) row.findViewById(R.id.settingTitle)).setText(item.title);
        ((TextView) row.findViewById(R.id.settingSummary)).setText(item.summary);
        CheckBox check = (CheckBox) row.findViewById(R.id.settingCheck);
        check.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
        // Clearing the old listener first stops setChecked on a recycled row from firing the
        // previous row's callback and reporting a change nobody made.
        check.setOnCheckedChangeListener(null);
        check.setChecked(item.value == 1);
        check.setEnabled(item.enabled == 1);
        check.setOnCheckedChangeListener((button, checked) -> {
            item.value = checked ? 1 : 0;
            listener.onSettingChanged(item);
        });
        return row;
    }
}
