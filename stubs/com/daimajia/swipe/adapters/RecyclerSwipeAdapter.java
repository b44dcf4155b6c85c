/*
 * Stands in for AndroidSwipeLayout (com.daimajia.swipe), written from this project's callers: a
 * RecyclerView adapter whose rows hold a SwipeLayout, with the item manager mItemManger
 * (the library's spelling) that keeps their open state.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    public RecyclerSwipeAdapter() { }

    /**
     * The id of the SwipeLayout inside the row at position.
     */
    public abstract int getSwipeLayoutResourceId(int position);
}
