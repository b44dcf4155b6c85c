/*
 * Lists weighing records in rows that can be swiped, showing time, weight, fat, moisture and
 * muscle as text that is formatted before it reaches the adapter. onCreateViewHolderRoot inflates
 * the record layout on its own and hands it, with the root view from the base class, to the
 * holder. Binding then copies each item's five strings into the holder's views.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.interfaces.RecyclerItem;

public class FatRecordCalendarAdapter extends RecyclerItemSwipeAdapter<FatRecordCalendarAdapter.FatRecordViewHolder, FatRecordCalendarAdapter.FatRecordItem>{

	public FatRecordCalendarAdapter(Context context) {
		super(context);
	}

	@Override
	public FatRecordViewHolder onCreateViewHolderRoot(View root) {
		// Inflated with no parent, so it is not attached here; the holder passes it on with root
		// to the base holder.
		View content = mInflater.inflate(R.layout.item_calendar_record_fat, null, false);
		return new FatRecordViewHolder(root, content);
	}

	@Override
	public void onBindViewHolder(FatRecordViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		FatRecordItem item = mValues.get(position);
		holder.time.setText(item.time);
		holder.weight.setText(item.weight);
		holder.fat.setText(item.fat);
		holder.moisture.setText(item.moisture);
		holder.muscle.setText(item.muscle);
	}

	public class FatRecordViewHolder extends RecyclerItemSwipeAdapter.SimpleViewHolder{

		public TextView time;
		public TextView weight;
		public TextView fat;
		public TextView moisture;
		public TextView muscle;

		public FatRecordViewHolder(View itemView, View content) {
			super(itemView, content);
			// The text views are looked up in content, not in the root, because the record layout
			// is inflated apart from it.
			time = (TextView) content.findViewById(R.id.time);
			weight = (TextView) content.findViewById(R.id.weight);
			fat = (TextView) content.findViewById(R.id.fat);
			moisture = (TextView) content.findViewById(R.id.moisture);
			muscle = (TextView) content.findViewById(R.id.muscle);
		}
	}


	/**
	 * Holds the five display strings as given; no formatting or unit handling happens in this
	 * adapter.
	 */
	public static class FatRecordItem implements RecyclerItem{

		public String time;
		public String weight;
		public String fat;
		public String moisture;
		public String muscle;

		public FatRecordItem(String time, String weight, String fat, String moisture, String muscle){
			this.time = time;
			this.weight = weight;
			this.fat = fat;
			this.moisture = moisture;
			this.muscle = muscle;
		}
	}
}
