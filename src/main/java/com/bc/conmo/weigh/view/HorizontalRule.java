/*
 * Draws a horizontally scrollable ruler of integer labels from mLabelMin to mLabelMax, each split
 * into mPrecisionCount ticks, and turns drags and flings into a decimal reading under a fixed
 * centre indicator. The position is kept as one integer anchor, mSelectedPosition, plus a pixel
 * offset, mScrollOffsetX. onDraw, the touch handler, the Scroller animation in run() and
 * getDataValue all read or write that pair. Geometry only becomes meaningful after onSizeChanged,
 * because label and tick widths come from the measured size. On release the offset snaps to the
 * nearest tick and is animated frame by frame through a Handler, while the listener hears both
 * intermediate and settled values.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the same instance can be posted to mHandler as the per-frame step of the
 * release animation.
 */
public class HorizontalRule extends View implements Runnable {
    private OnDataValueChangedListener mListener;

    private int mVisibleLabelCount;
    private int mDrawnLabelCount;
    private int mLabelWidth;
    private int mLabelMin, mLabelMax;
    /**
     * One string per integer from mLabelMin to mLabelMax inclusive, so its size is mLabelMax -
     * mLabelMin + 1 and an index maps to a value by adding mLabelMin.
     */
    private List<String> mLabels;
    private int mPrecisionCount;              // 最小刻度根据这个进行均放

    private Rect mRectDrawn;
    private int mCenterX;
    private int mCenterY;
    private int mDownPointX;
    private int mLastPointX;
    private int mMinimumVelocity = 50;
    private int mMaximumVelocity = 8000;
    private int mMinFlingX;
    private int mMaxFlingX;
    private int mTouchSlop;
    /**
     * Set by each MOVE: true while the finger stays within mTouchSlop of the down point, which
     * makes ACTION_UP skip the snap and fling.
     */
    private boolean isClick;
    /**
     * Set when a touch aborts a running animation so run() does not report onDataValueChanged for
     * it; cleared when a new release animation starts.
     */
    private boolean isForceFinishScroll;

    private float perPrecisionWidth;
    private boolean isCyclic;
    private float mSelectedValue;
    /**
     * Index in mLabels of the whole part of mSelectedValue; it is the anchor that mScrollOffsetX
     * is measured from and does not change while dragging.
     */
    private int mSelectedPosition;
    private boolean hasAtmospheric;
    private int mIndicatorColor;
    private int mColor;
    private Rect mRectIndicator;
    private Paint mPaint;
    private VelocityTracker mTracker;
    private Scroller mScroller;
    /**
     * Pixel offset of the ruler from the anchor label; positive values shift labels right, toward
     * lower values, and one mLabelWidth equals one whole unit.
     */
    private int mScrollOffsetX;
    private Handler mHandler = new Handler();

    public HorizontalRule(Context context) {
        this(context, null);
    }

    public HorizontalRule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mVisibleLabelCount = 5;
        // Two more than the visible count, so labels partly scrolled in at either edge are
        // covered; onDraw uses half of it to pick the leftmost label.
        mDrawnLabelCount = mVisibleLabelCount + 2;
        mLabelMax = 80;
        mLabelMin = 30;
        mLabels = new ArrayList<String>();
        initLabels();
        mPrecisionCount = 10;

        isCyclic = true;
        // The default reading is ten above the minimum, 40 with the default 30..80 range.
        mSelectedValue = 10 + mLabelMin;
        mIndicatorColor = 0xFFFF0000;
        mColor = Color.parseColor("#535252");
        hasAtmospheric = true;
        mScrollOffsetX = 0;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
        mRectIndicator = new Rect();

        mScroller = new Scroller(getContext());
        ViewConfiguration conf = ViewConfiguration.get(getContext());
        // Scaled platform thresholds replace the field initialisers for fling velocity and the
        // drag slop.
        mMinimumVelocity = conf.getScaledMinimumFlingVelocity();
        mMaximumVelocity = conf.getScaledMaximumFlingVelocity();
        mTouchSlop = conf.getScaledTouchSlop();
    }

    private void initLabels() {
        mLabels.clear();
        // The max + 1 bound makes the range inclusive, e.g. 30..80 gives 51 labels.
        for (int i = mLabelMin; i < mLabelMax + 1; i++) {
            mLabels.add(String.valueOf(i));
        }
        Logger.d("initLabel, " + mLabels);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mCenterX = mRectDrawn.centerX();
        mCenterY = mRectDrawn.centerY();

        // Visible labels span visibleCount - 1 gaps so the outer ones sit on the edges; e.g. an
        // 800px wide area gives mLabelWidth 200 and perPrecisionWidth 20.
        mLabelWidth = mRectDrawn.width() / (mVisibleLabelCount - 1);
        perPrecisionWidth = (float) mLabelWidth / mPrecisionCount;

        // The indicator rect is one tick wide around the centre and covers the tick band centreY ±
        // height/4; the cast binds before the halving, so 20.5 becomes 10 on each side.
        mRectIndicator.set(mCenterX - (int) perPrecisionWidth / 2, mCenterY - mRectDrawn.height() / 4,
                mCenterX + (int) perPrecisionWidth / 2, mCenterY + mRectDrawn.height() / 4);

        // Both helpers depend on mLabelWidth, which is zero until now, so values given to the
        // setters before layout are reapplied here.
        computeSelectValue();
        computeFlingLimitX();
    }

    /**
     * mSelectedPosition 和 mScrollOffsetX 对当前规则尺进行定位
     */
    private void computeSelectValue() {
        // Example: value 40.5 with min 30 and mLabelWidth 200 gives position 10 and offset -100,
        // half a label past the anchor.
        mSelectedPosition = (int) (mSelectedValue - mLabelMin);
        mScrollOffsetX = (int) (-(mSelectedValue - (int) mSelectedValue) * mLabelWidth);

        Logger.i("SelectedValue - " + mSelectedValue + ", SelectedPosition - " + mSelectedPosition + ", ScrollOffsetX - " + mScrollOffsetX);
    }

    private void computeFlingLimitX() {
        int currentOffSetX = mSelectedPosition * mLabelWidth;
        // In non-cyclic mode the limits keep getDataValue between the ends: offset currentOffSetX
        // reads mLabelMin and the lower limit reads mLabelMax, e.g. position 10, width 200 and
        // range 50 give -8000..2000; cyclic mode leaves the offset unbounded.
        mMinFlingX = isCyclic ? Integer.MIN_VALUE : currentOffSetX - (mLabelMax - mLabelMin) * mLabelWidth;
        mMaxFlingX = isCyclic ? Integer.MAX_VALUE : currentOffSetX;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawnTriangleIndicator(canvas);

        /********** 逻辑说明 **********/
        /**
         * 选定的刻度位置不一定是从 0 开始的
         */

        mPaint.setStyle(Paint.Style.STROKE);

        // Whole labels scrolled past (Java division truncates toward zero), moved back by half the
        // drawn count, give the first label relative to the anchor; e.g. offset -250 with width
        // 200 starts at anchor - 2.
        int drawnStartPos = -mScrollOffsetX / mLabelWidth - mDrawnLabelCount / 2;
        int drawnOffsetPos = -mDrawnLabelCount / 2;
        // Six labels are drawn, in slots -3 to 2 from the centre; each paints its ticks to its
        // right, so together they cover three label widths on either side of the centre.
        for (int i = drawnStartPos + mSelectedPosition; i < mSelectedPosition + drawnStartPos + mVisibleLabelCount + 1; i++, drawnOffsetPos++) {
            String label;
            if (isCyclic) {
                // Java % keeps the sign of i, so negative indices are raised by the list size to
                // wrap, e.g. -1 becomes the last label.
                label = mLabels.get((i % mLabels.size() < 0) ? ((i % mLabels.size()) + mLabels.size()) : i % mLabels.size());
            } else if (isValidPos(i)) {
                label = mLabels.get(i);
            } else {
                // Past either end of a non-cyclic ruler nothing is drawn for that slot.
                continue;
            }

            // The slot position plus the part-label remainder; with offset -250 and width 200 the
            // remainder is -50, which puts anchor+1 at centreX - 50.
            float drawnStartX = mCenterX + mLabelWidth * drawnOffsetPos + mScrollOffsetX % mLabelWidth;
            int textSize = sp2px(18);
            float maxHeight = mRectDrawn.height() / 4.0f;
            // Shrinks the font one unit at a time from 18sp until the text height fits in a
            // quarter of the drawn height; textSize-- applies the current size before
            // decrementing.
            while (true) {
                mPaint.setTextSize(textSize--);
                if (mPaint.descent() - mPaint.ascent() > maxHeight) {
                    continue;
                } else {
                    break;
                }
            }

            float width = mPaint.measureText(label);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mColor);
            // The vertical term centres the text on centreY + 3/8 of the height, the middle of the
            // band below the ticks.
            canvas.drawText(label, drawnStartX - width / 2, mCenterY + mRectDrawn.height() * 3 / 8.0f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);

            float[] points;
            // The last label of a non-cyclic ruler has nothing to its right, so only its main tick
            // is drawn.
            if (!isCyclic && i == (mLabelMax - mLabelMin)) {
                // 只需要画一条线条
                points = new float[]{
                        drawnStartX, mCenterY - mRectDrawn.height() / 4.0f,
                        drawnStartX, mCenterY + mRectDrawn.height() / 4.0f - dp2px(4),
                };
            } else {
                // 画 mPrecisionCount 根线条
                points = new float[mPrecisionCount * 4];
                int index = 0;
                // Each tick takes four floats, x0 y0 x1 y1, all starting at centreY - height/4;
                // only the end y differs by the tick's rank.
                for (int a = 0; a < mPrecisionCount; a++) {
                    points[index++] = drawnStartX + a * perPrecisionWidth;
                    points[index++] = mCenterY - mRectDrawn.height() / 4.0f;
                    points[index++] = drawnStartX + a * perPrecisionWidth;
                    if (a == 0) {
                        points[index++] = mCenterY + mRectDrawn.height() / 4.0f - dp2px(4);  // 整数刻度位置的线最长
                    } else if (a == 5) {
                        points[index++] = mCenterY + mRectDrawn.height() / 8.0f;             // 1/2的位置比其它中位要长
                    } else {
                        points[index++] = mCenterY;
                    }
                }
            }

            // The same lines are drawn twice, once clipped outside and once inside the indicator
            // rect, which recolours only the part under the centre indicator.
            mPaint.setStrokeWidth(dp2px(1.5f));
            mPaint.setColor(mColor);
            canvas.save();                                  // 保存画布状态
            canvas.clipRect(mRectIndicator, Region.Op.DIFFERENCE);
            canvas.drawLines(points, mPaint);
            canvas.restore();

            mPaint.setColor(mIndicatorColor);
            canvas.save();                                  // 保存画布状态
            canvas.clipRect(mRectIndicator);
            canvas.drawLines(points, mPaint);
            canvas.restore();                               // 恢复画布状态
        }
    }

    private void drawnTriangleIndicator(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIndicatorColor);
        float margin = dp2px(4);
        // mRectDrawn.height() / 4 is integer division, done before the margins are taken off.
        float height = mRectDrawn.height() / 4 - 2 * margin;     // 等腰三角形的高
        Path path = new Path();
        path.moveTo(mCenterX, mRectDrawn.top + margin);
        // Half the base is height times tan 40°, which gives an 80° apex; with the apex at the top
        // edge and the base below it, the triangle points up.
        path.lineTo((float) (mCenterX - height * Math.tan(40 * Math.PI / 180)), mRectDrawn.top + margin + height);
        path.lineTo((float) (mCenterX + height * Math.tan(40 * Math.PI / 180)), mRectDrawn.top + margin + height);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over horizontal drags until UP or
                    // CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                } else {
                    mTracker.clear();
                }
                mTracker.addMovement(event);

                // Touching during a fling stops it, and the flag keeps run() from reporting a
                // settled value for the aborted animation.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    isForceFinishScroll = true;
                }
                mDownPointX = mLastPointX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the slop of the down point do not scroll; mLastPointX stays at the
                // down point, so the first move past the slop applies the whole distance.
                if (Math.abs(mDownPointX - event.getX()) < mTouchSlop) {
                    isClick = true;
                } else {
                    isClick = false;
                    mTracker.addMovement(event);

                    float move = event.getX() - mLastPointX;
                    // Sub-pixel steps are skipped without updating mLastPointX, so they add up
                    // into later moves instead of being lost to the int cast.
                    if (Math.abs(move) < 1) {
                        break;
                    }

                    mScrollOffsetX = (int) (mScrollOffsetX + move);
                    mLastPointX = (int) event.getX();
                    if (mListener != null) {
                        mListener.onScrolling(this, getDataValue());
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                // A release whose last move stayed within the slop leaves the offset where it is,
                // with no snap or fling.
                if (isClick) {
                    break;
                }
                mTracker.addMovement(event);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    // Velocity is in pixels per second, capped at the platform maximum.
                    mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                } else {
                    mTracker.computeCurrentVelocity(1000);
                }

                isForceFinishScroll = false;
                int velocity = (int) mTracker.getXVelocity();
                if (Math.abs(velocity) > mMinimumVelocity) {
                    // The fling's end is then moved to the nearest tick, with (int)
                    // perPrecisionWidth as the tick step.
                    mScroller.fling(mScrollOffsetX, 0, velocity, 0, mMinFlingX, mMaxFlingX, 0, 0);
                    mScroller.setFinalX(mScroller.getFinalX() + computeDistanceToEnd(mScroller.getFinalX() % (int) perPrecisionWidth));
                } else {
                    // A slow release only animates to the nearest tick, e.g. offset 13 with a 20px
                    // tick moves 7 to reach 20.
                    mScroller.startScroll(mScrollOffsetX, 0, computeDistanceToEnd(mScrollOffsetX % (int) perPrecisionWidth), 0);
                }

                // 调整位置，防止超出尾部
                if (!isCyclic) {
                    // Snapping can push past the limits, so the end point is clamped again in
                    // non-cyclic mode.
                    if (mScroller.getFinalX() > mMaxFlingX) {
                        mScroller.setFinalX(mMaxFlingX);
                    } else if (mScroller.getFinalX() < mMinFlingX) {
                        mScroller.setFinalX(mMinFlingX);
                    }
                }

                // run() then advances the animation every 16ms.
                mHandler.post(this);

                if (mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                // A cancelled gesture gets no snap; the offset stays wherever the drag left it.
                if (mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
                break;
        }

        return true;
    }

    @Override
    public void run() {
        // True on the first frame after the Scroller finishes, so the settled value is reported
        // once, unless a touch aborted the animation.
        if (mScroller.isFinished() && !isForceFinishScroll) {
            if (mListener != null) {
                mListener.onDataValueChanged(this, getDataValue());
            }
        }

        // computeScrollOffset is false once finished, which ends the 16ms repost loop; until then
        // the offset follows the animation.
        if (mScroller.computeScrollOffset()) {
            mScrollOffsetX = mScroller.getCurrX();
            if (mListener != null) {
                mListener.onScrolling(this, getDataValue());
            }
            postInvalidate();
            mHandler.postDelayed(this, 16L);
        }
    }

    public float getDataValue() {
        // The reading is the anchor label's value plus the offset in labels, where
        // -offset/perPrecisionWidth/mPrecisionCount equals -offset/mLabelWidth.
        float selectedValue = Float.valueOf(mLabels.get(mSelectedPosition));
        float scrollOffset = mScrollOffsetX;
        // The clamp only has an effect in non-cyclic mode; the cyclic limits are the int extremes.
        scrollOffset = Math.min(scrollOffset, mMaxFlingX);
        scrollOffset = -Math.max(scrollOffset, mMinFlingX) / perPrecisionWidth / mPrecisionCount;     // x 偏移对应的刻度数
        // Reduces several turns of a cyclic ruler to less than one label count, so a single wrap
        // in getCyclicValue is enough.
        scrollOffset = scrollOffset % (mLabelMax - mLabelMin + 1);                                    // 限制在刻度范围长度以内
        if (isCyclic) {
            // Example, range 30..80, anchor 40, width 200: offset -9000 is 45 labels, and 85 wraps
            // to 34; offset -250 gives 41.25, returned as 41.3.
            scrollOffset = selectedValue + scrollOffset;
            scrollOffset = getCyclicValue(scrollOffset);
        } else {
            scrollOffset = selectedValue + scrollOffset;
        }

        // The value is rounded to one decimal before being returned.
        return Math.round(scrollOffset * 10) / 10f;
    }

    /**
     * Swapped bounds are accepted; a selected value outside the new range moves to its nearer end.
     */
    public void setLabelRange(int min, int max) {
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }

        mLabelMin = min;
        mLabelMax = max;
        // mSelectedValue changes only through the setters, so this re-anchors on the last set
        // value and discards any drag offset.
        initLabels();
        mSelectedValue = Math.max(mLabelMin, Math.min(mSelectedValue, mLabelMax));
        computeSelectValue();
        computeFlingLimitX();
        invalidate();
    }

    public void setSelectedValue(float value) {
        // Values outside the current range are ignored without notice, and the listener is not
        // called.
        if (isValidRange(value)) {
            mSelectedValue = value;
            computeSelectValue();
            computeFlingLimitX();
            invalidate();
        }
    }

    public void setCyclic(boolean enable) {
        // Only the fling limits change; the anchor and the offset are kept.
        isCyclic = enable;
        computeFlingLimitX();
        invalidate();
    }

    public void setIndicatorColor(@ColorInt int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setColor(@ColorInt int color) {
        mColor = color;
        invalidate();
    }

    public void setOnDataValueChangedListener(OnDataValueChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnDataValueChangedListener {
        void onDataValueChanged(HorizontalRule rule, float value);  // 刻度尺数字的中间位置正被对齐

        void onScrolling(HorizontalRule rule, float value);         // 刻度尺正在拖拽或者滑动
    }


    private boolean isValidRange(float value) {
        return value >= mLabelMin && value <= mLabelMax;
    }

    private int computeDistanceToEnd(int remainder) {
        // Rounds to the nearer tick: past half a tick it moves on to the next one away from zero,
        // otherwise back to the previous one.
        if (Math.abs(remainder) > perPrecisionWidth / 2) {
            // E.g. with a 20px tick, 13 gives 7, -13 gives -7 and 6 gives -6.
            if (remainder < 0) {
                remainder = (int) (-perPrecisionWidth - remainder);
            } else {
                remainder = (int) (perPrecisionWidth - remainder);
            }
        } else {
            remainder = -remainder;
        }
        return remainder;

    }

    private boolean isValidPos(int position) {
        return position >= 0 && position < mLabels.size();
    }

    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int sp2px(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    /**
     * Wraps a value into [mLabelMin, mLabelMax + 1) by one label count; a single step is enough
     * for inputs within one count of the range, which is what getDataValue supplies.
     */
    private float getCyclicValue(float value) {
        if (value < mLabelMin) {
            value += (mLabelMax - mLabelMin + 1);
        }
        if (value >= mLabelMax + 1) {
            value -= (mLabelMax - mLabelMin + 1);
        }
        return value;
    }
}
