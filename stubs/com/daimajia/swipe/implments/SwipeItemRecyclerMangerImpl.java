/*
 * Stands in for AndroidSwipeLayout (com.daimajia.swipe), written from this project's callers: the
 * item manager of a RecyclerSwipeAdapter. It keeps which position is open across recycling and
 * lets one row be open at a time: opening one closes the other shown layouts.
 */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<Integer> mOpenPositions = new HashSet<>();
    private final Set<SwipeLayout> mShownLayouts = new HashSet<>();

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) { mAdapter = adapter; }

    /**
     * Ties the row's SwipeLayout to position (one listener per layout, kept in its tag) and opens
     * or closes it as that position was left.
     */
    public void bindView(View view, int position) {
        int resId = mAdapter.getSwipeLayoutResourceId(position);
        SwipeLayout swipe = (SwipeLayout) view.findViewById(resId);
        PositionListener listener = (PositionListener) swipe.getTag(resId);
        if (listener == null) {
            listener = new PositionListener();
            swipe.addSwipeListener(listener);
            swipe.setTag(resId, listener);
        }
        listener.position = position;
        mShownLayouts.add(swipe);
        if (mOpenPositions.contains(position)) {
            swipe.open(false);
        } else {
            swipe.close(false);
        }
    }

    public void removeShownLayouts(SwipeLayout layout) { mShownLayouts.remove(layout); }

    public void closeAllItems() {
        mOpenPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(mShownLayouts)) {
            layout.close();
        }
    }

    private class PositionListener extends SimpleSwipeListener {

        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenPositions.clear();
            mOpenPositions.add(position);
            for (SwipeLayout other : new ArrayList<>(mShownLayouts)) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenPositions.remove(position);
        }
    }
}
