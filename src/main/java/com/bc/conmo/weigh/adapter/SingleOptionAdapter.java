/*
 * Single-choice list of text options in which only the checked row shows a check image, whose
 * drawable depends on the theme. The constructor builds one item per option string and marks the
 * one at the given index. setSingleChecked then moves the mark, and mPosition records which row
 * carries it, so each change redraws at most two rows. Row clicks go to the listener passed to the
 * base class.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;

public class SingleOptionAdapter extends RecyclerAdapter<
        SingleOptionAdapter.ViewHolder,
        SingleOptionAdapter.OptionItem> {

    /**
     * Index of the checked option. It may lie outside the list if the constructor is given such an
     * index, and in that case no row starts checked.
     */
    private int mPosition;
    private int imageResource;

    public SingleOptionAdapter(Context context, OnItemRecyclerClickListener listener,
                               String[] options, int position, int themeId) {
        super(context, listener);
        mPosition = position;
        switchImageResourceByThemeId(themeId);
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                // Option i is checked only when i equals the starting position; for example,
                // options {a, b, c} with position 1 check b.
                mValues.add(new OptionItem(options[i], i == position ? true : false));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_single_option, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OptionItem item = getItem(position);
        holder.text.setText(item.text);
        holder.image.setImageResource(imageResource);
        // INVISIBLE rather than GONE keeps the image's space, so unchecked rows keep the same
        // layout as the checked one.
        holder.image.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSingleChecked(int position) {
        // An out-of-range position, or one that is already checked, changes nothing.
        if (!isValidPos(position) || position == mPosition) return;
        // With mPosition 1 and position 3, row 1 is unchecked and redrawn, row 3 is checked and
        // redrawn, and mPosition becomes 3. An invalid mPosition skips the uncheck step.
        if (isValidPos(mPosition)) {
            getItem(mPosition).setChecked(false);
            notifyItemChanged(mPosition);
        }
        getItem(position).setChecked(true);
        notifyItemChanged(position);
        mPosition = position;
    }

    public String getOptionItem(int position) {
        return getItem(position).text;
    }

    /**
     * Maps a theme style id to its check drawable; any id not listed falls back to the blue check.
     */
    private void switchImageResourceByThemeId(int themeResId) {
        switch (themeResId) {
            case R.style.AppBlackTheme:
                imageResource = R.drawable.image_check_black;
                break;
            case R.style.AppBlueTheme:
                imageResource = R.drawable.image_check_blue;
                break;
            case R.style.AppCoffeeTheme:
                imageResource = R.drawable.image_check_coffee;
                break;
            case R.style.AppGreenTheme:
                imageResource = R.drawable.image_check_green;
                break;
            case R.style.AppOrangeTheme:
                imageResource = R.drawable.image_check_pink;
                break;
            case R.style.AppPinkTheme:
                imageResource = R.drawable.image_check_pink;
                break;
            case R.style.AppYellowTheme:
                imageResource = R.drawable.image_check_yellow;
                break;
            default:
                imageResource = R.drawable.image_check_blue;
                break;
        }
    }

    class OptionItem extends Item {
        String text;
        boolean isChecked;

        public OptionItem(String text, boolean isChecked) {
            this.text = text;
            this.isChecked = isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.unit_text);
            image = (ImageView) itemView.findViewById(R.id.unit_check);
        }
    }
}
