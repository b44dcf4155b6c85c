/*
 * Stands in for AndroidSwipeLayout (com.daimajia.swipe), written from this project's callers: a
 * swipe listener that does nothing until a method is overridden.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) { }

    @Override
    public void onClose(SwipeLayout layout) { }
}
