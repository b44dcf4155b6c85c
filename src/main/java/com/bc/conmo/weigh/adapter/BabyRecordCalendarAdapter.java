/*
 * Shows baby measurement records in a swipeable recycler list. Each row shows the time, weight,
 * height and head length strings exactly as given, with no formatting here. The superclass
 * supplies the root view; this adapter inflates the row content, and the holder finds its text
 * views inside that content.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.interfaces.RecyclerItem;

public class BabyRecordCalendarAdapter
        extends RecyclerItemSwipeAdapter<BabyRecordCalendarAdapter.BabyRecordViewHolder,
        BabyRecordCalendarAdapter.BabyRecordItem> {


    public BabyRecordCalendarAdapter(Context context) {
        super(context);
    }

    @Override
    public BabyRecordViewHolder onCreateViewHolderRoot(View root) {
        // The content is inflated with no parent and not attached. It is passed to the holder
        // together with the superclass-provided root, which hosts it.
        View content = mInflater.inflate(R.layout.item_calendar_record_baby, null, false);
        return new BabyRecordViewHolder(root, content);
    }

    @Override
    public void onBindViewHolder(BabyRecordViewHolder holder, int position) {
        // The superclass binding runs first, then the four text fields are filled from `mValues`
        // at the same position.
        super.onBindViewHolder(holder, position);
        BabyRecordItem item = mValues.get(position);
        holder.time.setText(item.time);
        holder.weight.setText(item.weight);
        holder.babyHeight.setText(item.height);
        holder.babyHeadLength.setText(item.headLength);
    }

    /**
     * The fields are displayed verbatim, so callers must format units and numbers before building
     * an item.
     */
    public static class BabyRecordItem implements RecyclerItem {
        public String time;
        public String weight;
        public String height;
        public String headLength;

        public BabyRecordItem(String time, String weight, String height, String headLength) {
            this.time = time;
            this.weight = weight;
            this.height = height;
            this.headLength = headLength;
        }

    }

    public class BabyRecordViewHolder extends SimpleViewHolder {
        public TextView time;
        public TextView weight;
        public TextView babyHeight;
        public TextView babyHeadLength;

        public BabyRecordViewHolder(View itemView, View content) {
            super(itemView, content);
            // The views are looked up in `content`, not in `itemView`, because the record layout
            // is the separately inflated content view.
            this.time = (TextView) content.findViewById(R.id.time);
            this.weight = (TextView) content.findViewById(R.id.weight);
            this.babyHeight = (TextView) content.findViewById(R.id.baby_height);
            this.babyHeadLength = (TextView) content.findViewById(R.id.head_length);
        }
    }

}
