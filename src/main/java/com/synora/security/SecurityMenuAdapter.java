/*
 * Feeds the home grid from the activity's parallel menuTitles and menuIcons arrays. The count and
 * the items come from menuTitles. Each cell is a TextView from home_menu_item, reused when the
 * grid hands one back, with the icon set as its top drawable, so menuIcons needs at least as many
 * entries as menuTitles.
 */
package com.synora.security;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The home grid's cells: each shows its icon above its title.
 */
class SecurityMenuAdapter extends BaseAdapter {

    final SecurityManageActivity activity;

    SecurityMenuAdapter(SecurityManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.menuTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.menuTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes home_menu_item's root is a TextView; on a recycled cell only the text
        // and icon are reset.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) activity.getLayoutInflater().inflate(R.layout.home_menu_item, parent, false);
        }
        cell.setText(activity.menuTitles[position]);
        // Resource id 0 leaves the left, right and bottom slots empty.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, activity.menuIcons[position], 0, 0);
        return cell;
    }
}
