/*
 * Generic RecyclerView adapter base that keeps items in a list, inflates views through a shared
 * LayoutInflater and reports row clicks to one optional listener. Subclasses create and fill their
 * own holders, and call super.onBindViewHolder so that the row click handler gets attached.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有监听器的RecyclerViewAdapter
 */
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder, T extends RecyclerAdapter.Item>
        extends RecyclerView.Adapter<VH> {

    protected LayoutInflater mInflater;
    protected OnItemRecyclerClickListener onItemRecyclerClickListener;
    protected Context context;

    /**
     * The backing list, owned by the adapter; getItemCount and getItem read it directly, and
     * subclasses fill it themselves.
     */
    protected List<T> mValues;

    protected RecyclerAdapter(Context context, OnItemRecyclerClickListener listener) {
        this.context = context;
        setOnItemRecyclerClickListener(listener);
        mInflater = LayoutInflater.from(context);
        mValues = new ArrayList<>();
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        holder.itemView.setClickable(true);
        // Every bind replaces the row's click listener. It reports the position given at bind
        // time, and it checks for a listener only when the click happens, so the listener can be
        // set or cleared later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemRecyclerClickListener != null) {
                    onItemRecyclerClickListener.onItemClick(RecyclerAdapter.this, holder.itemView,
                            position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    protected T getItem(int position) {
        return mValues.get(position);
    }

    /**
     * True only for 0 <= position < item count; with 3 items, for example, -1 and 3 are rejected.
     */
    protected boolean isValidPos(int position) {
        return position >= 0 && position < getItemCount();
    }

    public void setOnItemRecyclerClickListener(OnItemRecyclerClickListener
                                                       onItemRecyclerClickListener) {
        this.onItemRecyclerClickListener = onItemRecyclerClickListener;
    }

    public static abstract class Item {

    }


    public interface OnItemRecyclerClickListener {
        void onItemClick(RecyclerAdapter adapter, View v, int position);
    }
}
