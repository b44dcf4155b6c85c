/*
 * Stands in for AndroidSwipeLayout (com.daimajia.swipe), written from this project's callers: a
 * FrameLayout whose surface (its last child) slides left on a horizontal swipe and reveals the
 * bottom view given to addDrag at its right edge. On release it settles open when more than half
 * is shown, else closed; listeners hear when it is fully open or fully closed.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    /**
     * PullOut moves the bottom view in with the surface.
     */
    public enum ShowMode {
        PullOut
    }

    public enum Status {
        Middle, Open, Close
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private View mBottomView;
    private boolean mRightSwipeEnabled = true;
    private boolean mOpened;
    /**
     * Set when open(false) comes before the bottom view has a width; the next layout opens.
     */
    private boolean mPendingOpen;
    private float mOffset;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightSwipeEnabled(boolean enabled) { mRightSwipeEnabled = enabled; }
    public void addSwipeListener(SwipeListener listener) { mListeners.add(listener); }

    public void setShowMode(ShowMode mode) {
        requestLayout();
    }

    public void addDrag(DragEdge edge, View child) {
        mBottomView = child;
        requestLayout();
    }

    public Status getOpenStatus() {
        float width = getBottomWidth();
        return mOffset == 0f ? Status.Close : mOffset >= width ? Status.Open : Status.Middle;
    }

    public void close() { close(true); }
    public void close(boolean smooth) {
        mPendingOpen = false;
        slideTo(0f, smooth);
    }

    public void open(boolean smooth) {
        mPendingOpen = getBottomWidth() == 0f;
        slideTo(getBottomWidth(), smooth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView != null) {
            int width = mBottomView.getMeasuredWidth();
            mBottomView.layout(getWidth() - width, 0, getWidth(), getHeight());
            setOffset(mPendingOpen ? width : Math.min(mOffset, width));
            mPendingOpen = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mRightSwipeEnabled || mBottomView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startsDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0f, Math.min(mDownOffset + mDownX - ev.getX(), getBottomWidth())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                slideTo(mOffset > getBottomWidth() / 2f ? getBottomWidth() : 0f, true);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Notes where a touch starts and reports a move that is mainly horizontal beyond the slop.
     */
    private boolean startsDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = mOffset;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        boolean drag = mRightSwipeEnabled && mBottomView != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        if (drag) {
            mDownX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return drag;
    }

    private void slideTo(float target, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!smooth || !isLaidOut()) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Moves the surface (and, pulling out, the bottom view) and tells the listeners when the
     * layout has just become fully open or fully closed.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        View surface = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        if (surface != null && surface != mBottomView) {
            surface.setTranslationX(-offset);
        }
        if (mBottomView != null) {
            mBottomView.setTranslationX(getBottomWidth() - offset);
        }
        float width = getBottomWidth();
        if (width > 0f && offset >= width && !mOpened) {
            mOpened = true;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onOpen(this);
            }
        } else if (offset == 0f && mOpened) {
            mOpened = false;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onClose(this);
            }
        }
    }

    private float getBottomWidth() { return mBottomView == null ? 0f : mBottomView.getWidth(); }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }
}
