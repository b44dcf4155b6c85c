/*
 * Turns a list of `DeviceData` into rows showing an icon, the device name and a localized
 * scale-type label. `initItemDevice` rebuilds `mValues` from the list, and `setDeviceList` also
 * refreshes the view. The item at index 0 is drawn as the bound device: it gets the white icon
 * variant and a filled primary-colour rounded background, while every other row gets the normal
 * icon and a grey outline. Category codes 0 to 3 select baby, fat, luggage and kitchen, and any
 * other code is shown as fat.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.DeviceData;
import com.bc.conmo.weigh.utils.AppUtils;

import java.util.List;

public class DeviceDataAdapter extends RecyclerAdapter<DeviceDataAdapter.ViewHolder, DeviceDataAdapter.DeviceItem> {

    public DeviceDataAdapter(Context context, OnItemRecyclerClickListener listener) {
        // With a null list the adapter starts empty until `setDeviceList` is called.
        this(context, listener, null);
    }

    /**
     * constructor init items
     */
    public DeviceDataAdapter(Context context, OnItemRecyclerClickListener listener,
                             List<DeviceData> deviceList) {
        super(context, listener);
        if (deviceList != null) {
            // Items are built here without `notifyDataSetChanged`, because no views are bound yet
            // during construction.
            initItemDevice(deviceList);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DeviceItem item = getItem(position);
        holder.image.setImageResource(item.imageResId);
        // A new drawable is created on every bind, based only on the position.
        holder.image.setBackground(getBackDrawable(position));
        holder.name.setText(item.name);
        holder.type.setText(item.type);
    }

    /**
     * setDeviceList
     */
    public void setDeviceList(List<DeviceData> deviceList) {
        // `deviceList` must be non-null, since `initItemDevice` calls `size()` on it.
        initItemDevice(deviceList);
        notifyDataSetChanged();
    }

    /**
     * init value items
     */
    void initItemDevice(List<DeviceData> deviceList) {
        // Clearing first makes each call replace the rows rather than append. An empty list leaves
        // no rows.
        mValues.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceData d = deviceList.get(i);
            // Only index 0 is treated as bound. Example: [fat, baby] gives
            // `image_device_fat_white` for the first row and `image_device_baby` for the second.
            int imageResId = switchImageResIdByType(d.getCategory(), i == 0);
            String name = d.getName();
            String type = switchTypeTextByCategory(d.getCategory());
            DeviceItem item = new DeviceItem(imageResId, name, type);
            mValues.add(item);
        }
    }

    /**
     * switch device image by scale type (0 baby, 1 fat, 2 luggage, 3 kitchen)
     */
    int switchImageResIdByType(int scaleType, boolean binding) {
        int resId;
        switch (scaleType) {
            case 0:
                resId = binding ? R.drawable.image_device_baby_white : R.drawable.image_device_baby;
                break;
            case 1:
                resId = binding ? R.drawable.image_device_fat_white : R.drawable.image_device_fat;
                break;
            case 2:
                resId = binding ? R.drawable.image_device_luggage_white : R.drawable.image_device_luggage;
                break;
            case 3:
                resId = binding ? R.drawable.image_device_kitchen_white : R.drawable.image_device_kitchen;
                break;
            // Any category outside 0 to 3 shows the fat icon.
            default:
                resId = binding ? R.drawable.image_device_fat_white : R.drawable.image_device_fat;
                break;
        }
        return resId;
    }

    /**
     * switchTypeTextByCategory
     */
    String switchTypeTextByCategory(int category) {
        // The labels follow the same 0 to 3 codes as the icons, and unknown codes read as a fat
        // scale. Text is resolved through the context's resources, so it follows the active
        // locale.
        String type;
        switch (category) {
            case 0:
                type = getContext().getString(R.string.scale_baby);
                break;
            case 1:
                type = getContext().getString(R.string.scale_fat);
                break;
            case 2:
                type = getContext().getString(R.string.scale_luggage);
                break;
            case 3:
                type = getContext().getString(R.string.scale_kitchen);
                break;
            default:
                type = getContext().getString(R.string.scale_fat);
                break;
        }

        return type;
    }

    private Drawable getBackDrawable(int position) {
        // Position 0 here matches index 0 in `initItemDevice`, so the white icon always sits on
        // the filled primary-colour background.
        return (position == 0) ? getBindingBackDrawable() : getDefaultDrawable();
    }

    private Drawable getBindingBackDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(AppUtils.getColorPrimary(getContext()));
        // A 6 dp corner radius is converted to pixels for the current screen density.
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6));
        return drawable;
    }

    private Drawable getDefaultDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The 1 dp stroke is converted to pixels and truncated to an int for `setStroke`.
        drawable.setStroke((int) AppUtils.dp2px(getContext(), 1), Color.parseColor("#535252"));
        drawable.setCornerRadius(AppUtils.dp2px(getContext(), 6));
        return drawable;
    }

    /**
     * Holds the already resolved icon, name and label, so binding does no lookups.
     */
    class DeviceItem extends Item {
        int imageResId;
        String name;
        String type;

        public DeviceItem(int imageResId, String name, String type) {
            this.imageResId = imageResId;
            this.name = name;
            this.type = type;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView type;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_device_icon);
            name = (TextView) itemView.findViewById(R.id.item_device_name);
            type = (TextView) itemView.findViewById(R.id.item_device_type);
        }
    }

}
