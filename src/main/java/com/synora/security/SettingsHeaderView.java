/*
 * Builds a vertical group: a plain TextView with the title above a ListView filled by the given
 * adapter. The activity argument is neither stored nor used here, and rows stay unclickable until
 * setListener installs a listener on the inner list.
 */
package com.synora.security;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A titled group of settings rows.
 */
class SettingsHeaderView extends LinearLayout {

    ListView listView;

    /** Row clicks reach the activity through setListener. */
    SettingsHeaderView(Context context, SecuritySettingsActivity activity, String title, ListAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        addView(listView);
    }

    void setListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
