/*
 * Adapts a list of NavItem to rows inflated from item_navigation and binds each row's icon and
 * text by position. getView reuses recycled rows through a ViewHolder kept as the row's tag, so
 * findViewById runs only when a row is first inflated. The list is kept by reference, so the
 * adapter shows whatever the caller's list holds when the rows are built.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;

import java.util.List;

/**
 * Rows of the navigation drawer's list: an icon and a text per item, in list order.
 */
public class NavigationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept by reference: getCount and getItem read the caller's list directly.
     */
    private List<NavItem> mItems;

    public NavigationAdapter(Context context, List<NavItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NavItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id matches the same item only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Null means there is no recycled row to reuse, so one is inflated and its child views are
        // looked up once.
        if (convertView == null) {
            // Passing false applies the parent's layout params without attaching the row, because
            // the ListView adds it itself.
            convertView = mInflater.inflate(R.layout.item_navigation, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.nav_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.nav_item_text);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries a holder, because every row is first built in the
            // branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        NavItem item = getItem(position);
        holder.icon.setImageResource(item.iconResId);
        holder.text.setText(item.text);
        return convertView;
    }

    /**
     * Caches a row's two child views so that rebinding skips the view lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

    public static class NavItem {
        @DrawableRes
        int iconResId;
        String text;

        public NavItem(@DrawableRes int iconResId, String text) {
            this.iconResId = iconResId;
            this.text = text;
        }
    }
}
