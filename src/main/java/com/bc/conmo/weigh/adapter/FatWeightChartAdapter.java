/*
 * Shows a row of round icons, one per parameter key, and lets exactly one be marked as selected at
 * a time. The constructor creates one item per key in order, picking the icon through
 * switchImageResourceByKey. setItemSelected moves the mark by clearing the old item, setting the
 * new one and redrawing both. onBindViewHolder turns the mark into a visible triangle and the
 * selected state. The selected state switches the state-list background between a filled circle in
 * the primary colour and a grey outline.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.utils.AppUtils;

public class FatWeightChartAdapter extends RecyclerAdapter<FatWeightChartAdapter.ViewHolder, FatWeightChartAdapter.WeightChartItem>{

	/**
	 * Position of the selected item; -1 means none has been selected yet.
	 */
	private int mPosition = -1;

	public FatWeightChartAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener, String[] param) {
		super(context, onItemRecyclerClickListener);
		// Items follow the order of param, so a position matches the key at the same index.
		for (String key : param)
			mValues.add(new WeightChartItem(switchImageResourceByKey(key)));
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_chart, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		WeightChartItem item = getItem(position);
		holder.image.setImageResource(item.imageResId);
		// A new state-list drawable is built on each bind. setSelected below decides whether its
		// filled or outlined circle is drawn.
		holder.image.setBackground(getStateListDrawable());
		if(item.isShow){
			holder.triangle.setVisibility(View.VISIBLE);
			holder.image.setSelected(true);
		}else{
			holder.triangle.setVisibility(View.INVISIBLE);
			holder.image.setSelected(false);
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder{

		final ImageView triangle;
		final ImageView image;

		public ViewHolder(View itemView) {
			super(itemView);
			triangle = (ImageView) itemView.findViewById(R.id.item_triangle);
			image = (ImageView) itemView.findViewById(R.id.item_chart_image);
		}
	}

	class WeightChartItem extends Item{

		int imageResId;
		boolean isShow;

		public WeightChartItem(int imageResId){
			this.imageResId = imageResId;
			this.isShow = false;
		}

		public void setShow(boolean show){
			this.isShow = show;
		}
	}

	public void setItemSelected(int position){
		// Calling with the current position, or with a position isValidPos rejects, changes
		// nothing and keeps the old selection.
		if(isValidPos(position) && position != mPosition){
			// Skipped on the first call, while mPosition is still -1, because there is no previous
			// item to clear.
			if(isValidPos(mPosition)){
				getItem(mPosition).setShow(false);
				notifyItemChanged(mPosition);
			}

			getItem(position).setShow(true);
			notifyItemChanged(position);
			mPosition = position;
		}

	}

	/**
	 * A key with no case keeps the weight icon.
	 */
	int switchImageResourceByKey(String key) {
		int imageId = R.drawable.image_chart_weight;
		switch (key) {
			case "weight":
				imageId = R.drawable.image_chart_weight;
				break;
			case "fat":
				imageId = R.drawable.image_chart_fat;
				break;
			case "muscle":
				imageId = R.drawable.image_chart_muscle;
				break;
			case "moisture":
				imageId = R.drawable.image_chart_moisture;
				break;
			case "bmr":
				imageId = R.drawable.image_chart_bmr;
				break;
			case "bmi":
				imageId = R.drawable.image_chart_bmi;
				break;
			case "bone":
				imageId = R.drawable.image_chart_bone;
				break;
			case "protein":
				imageId = R.drawable.image_chart_protein;
				break;
			case "skeletal_muscle":
				imageId = R.drawable.image_chart_sm;
				break;
			case "muscle_control":
				imageId = R.drawable.image_chart_mc;
				break;
			case "weight_control":
				imageId = R.drawable.image_chart_wc;
				break;
			case "standard_weight":
				imageId = R.drawable.image_chart_sw;
				break;
			case "fat_mass":
				imageId = R.drawable.image_chart_fm;
				break;
			case "fat_free_mass":
				imageId = R.drawable.image_chart_ffm;
				break;
			case "visceral_fat":
				imageId = R.drawable.image_chart_vf;
				break;
			case "obesity_level":
				imageId = R.drawable.image_chart_ol;
				break;
			case "body_age":
				imageId = R.drawable.image_chart_ba;
				break;
		}
		return imageId;
	}

	private Drawable getStateListDrawable(){
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches. The empty set matches every
		// state, so the selected entry must be added before it.
		drawable.addState(new int[]{android.R.attr.state_selected}, getSelectedDrawable());
		drawable.addState(new int[]{}, getDefaultDrawable());
		return drawable;
	}

	private Drawable getSelectedDrawable(){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(AppUtils.getColorPrimary(getContext()));
		return drawable;
	}

	private Drawable getDefaultDrawable(){

		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		// Outline one dp wide, converted to pixels for the current screen.
		drawable.setStroke((int) AppUtils.dp2px(getContext(), 1f), Color.parseColor("#a5a5a5"));
		return drawable;
	}
}
