/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: a view that draws its
 * LineData through its DataRenderer inside the axes' range, with grid, axis labels (through the
 * axis formatter), limit lines, legend and description when enabled. A tap highlights the nearest
 * entry in view and shows the marker there. The visible x range can be limited and moved with an
 * animation. Sizes of the parts are in dp.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends Chart implements LineDataProvider {

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private DataRenderer mRenderer;
    private IMarker mMarker;
    private Highlight mHighlight;
    private Entry mHighlightEntry;
    private final float[] mExtraOffsets = new float[4];

    private boolean mTouchEnabled = true;

    /**
     * The visible x window is [mLowestVisibleX, mHighestVisibleX], at most mVisibleXRangeMaximum
     * wide and kept inside the x axis range.
     */
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mLowestVisibleX = -Float.MAX_VALUE;
    private float mHighestVisibleX;
    private float mDownX;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
    }

    @Override
    public LineData getLineData() { return mData; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setRenderer(DataRenderer renderer) { mRenderer = renderer; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    /**
     * This stand-in neither drags, zooms nor flings (the callers switch these off), so the
     * following switches have nothing to turn.
     */
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void setDragDecelerationEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMaximum = range;
        invalidate();
    }

    /**
     * Scrolls so that xValue becomes the left edge of the visible range. The y range always shows
     * whole, so yValue and axis do not move it.
     */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        if (mData == null) {
            return;
        }
        calcMinMax();
        ValueAnimator animator = ValueAnimator.ofFloat(mLowestVisibleX, xValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLowestVisibleX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public MPPointF getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        RectF c = mViewPortHandler.getContentRect();
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        float xRange = mHighestVisibleX - mLowestVisibleX;
        float px = xRange == 0f ? c.centerX() : c.left + (x - mLowestVisibleX) / xRange * c.width();
        float py = c.bottom - (y - yAxis.mAxisMinimum) / yAxis.mAxisRange * c.height();
        return new MPPointF(px, py);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            setText(mDescription, Paint.Align.CENTER);
            canvas.drawText("No chart data available", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        calcMinMax();
        calcOffsets();
        RectF content = mViewPortHandler.getContentRect();
        drawYAxis(canvas, mAxisLeft, content.left, true);
        drawYAxis(canvas, mAxisRight, content.right, false);
        drawXAxis(canvas, content);

        int saveId = canvas.save();
        float outset = Utils.convertDpToPixel(5f);
        canvas.clipRect(content.left - outset, content.top - outset, content.right + outset,
                content.bottom + outset);
        mRenderer.drawData(canvas);
        if (mHighlight != null) {
            mRenderer.drawHighlighted(canvas, new Highlight[]{mHighlight});
        }
        mRenderer.drawExtras(canvas);
        mRenderer.drawValues(canvas);
        canvas.restoreToCount(saveId);

        drawLimitLines(canvas, mAxisLeft, content);
        drawLimitLines(canvas, mAxisRight, content);
        float bottom = getHeight() - Utils.convertDpToPixel(mLegend.getYOffset());
        if (mLegend.isEnabled()) {
            float x = Utils.convertDpToPixel(mLegend.getXOffset());
            float form = Utils.convertDpToPixel(8f);
            for (LineDataSet set : mData.getDataSets()) {
                setText(mLegend, Paint.Align.LEFT);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, bottom - form, x + form, bottom, mPaint);
                x += form + Utils.convertDpToPixel(3f);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x, bottom, mPaint);
                x += mPaint.measureText(set.getLabel()) + Utils.convertDpToPixel(6f);
            }
        }
        if (mDescription.isEnabled()) {
            setText(mDescription, Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - Utils.convertDpToPixel(mDescription.getXOffset()),
                    getHeight() - Utils.convertDpToPixel(mDescription.getYOffset()), mPaint);
        }
        if (mMarker != null && mHighlight != null) {
            mMarker.refreshContent(mHighlightEntry, mHighlight);
            mMarker.draw(canvas, mHighlight.getDrawX(), mHighlight.getDrawY());
        }
    }

    /**
     * While touch is on, a tap highlights the entry nearest to it, or clears the highlight when
     * that entry is highlighted already.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    highlightNearest(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /**
     * The library first narrows a tap to the entries at the x value closest to it and ignores any
     * beyond a maximum highlight distance, while this stub takes whichever entry inside the
     * content area lies the fewest pixels from the tap, however far that is.
     */
    private void highlightNearest(float x, float y) {
        RectF c = mViewPortHandler.getContentRect();
        Highlight best = null;
        Entry bestEntry = null;
        double bestDistance = Double.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                MPPointF p = getPixelForValues(e.getX(), e.getY(), sets.get(i).getAxisDependency());
                double distance = Math.hypot(p.x - x, p.y - y);
                if (p.x >= c.left - 1 && p.x <= c.right + 1 && p.y >= c.top - 1 && p.y <= c.bottom + 1
                        && distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        boolean same = best != null && mHighlight != null && mHighlightEntry == bestEntry;
        mHighlight = same ? null : best;
        mHighlightEntry = same ? null : bestEntry;
        invalidate();
    }

    private void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes are fitted to the minimum and maximum of all data sets together, while the
        // library fits each axis only to the sets that depend on it, so a set on the right axis
        // still stretches the left one here.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float range = Math.min(mXAxis.mAxisRange, mVisibleXRangeMaximum);
        mLowestVisibleX = Math.max(mXAxis.mAxisMinimum, Math.min(mLowestVisibleX, mXAxis.mAxisMaximum - range));
        mHighestVisibleX = mLowestVisibleX + range;
        mXAxis.computeLabels(mLowestVisibleX, mHighestVisibleX);
        mAxisLeft.computeLabels(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeLabels(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
    }

    /**
     * Content area: the extra offsets plus room for the y labels, the x labels and the legend, at
     * least 15dp on each side.
     */
    private void calcOffsets() {
        float[] o = new float[4];
        if (mAxisLeft.isEnabled()) {
            o[0] += labelWidth(mAxisLeft);
        }
        if (mAxisRight.isEnabled()) {
            o[2] += labelWidth(mAxisRight);
        }
        if (mXAxis.isEnabled()) {
            setText(mXAxis, Paint.Align.CENTER);
            o[mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? 3 : 1] +=
                    mPaint.getTextSize() + Utils.convertDpToPixel(mXAxis.getYOffset());
        }
        if (mLegend.isEnabled()) {
            setText(mLegend, Paint.Align.LEFT);
            o[3] += mPaint.getTextSize() + Utils.convertDpToPixel(mLegend.getYOffset()) * 2f;
        }
        float min = Utils.convertDpToPixel(15f);
        for (int i = 0; i < 4; i++) {
            o[i] = Math.max(min, o[i] + Utils.convertDpToPixel(mExtraOffsets[i]));
        }
        mViewPortHandler.restrainViewPort(o[0], o[1], o[2], o[3]);
    }

    private float labelWidth(YAxis axis) {
        setText(axis, Paint.Align.RIGHT);
        float width = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + Utils.convertDpToPixel(axis.getXOffset()) * 2f;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = mViewPortHandler.getContentRect();
        float xOffset = Utils.convertDpToPixel(axis.getXOffset());
        for (int i = 0; i < axis.mEntries.length; i++) {
            float y = getPixelForValues(0f, axis.mEntries[i], axis.getAxisDependency()).y;
            if (axis.isDrawGridLinesEnabled()) {
                setGrid(axis);
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            setText(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getFormattedLabel(i), left ? x - xOffset : x + xOffset,
                    y + mPaint.getTextSize() / 3f, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLine(axis.getGridColor(), 1f);
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        // Every x axis position other than BOTTOM is laid out and drawn like TOP, while the
        // library places its inside and both-sided positions differently.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float yOffset = Utils.convertDpToPixel(mXAxis.getYOffset());
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float x = getPixelForValues(mXAxis.mEntries[i], 0f, YAxis.AxisDependency.LEFT).x;
            if (mXAxis.isDrawGridLinesEnabled()) {
                setGrid(mXAxis);
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
            setText(mXAxis, Paint.Align.CENTER);
            canvas.drawText(mXAxis.getFormattedLabel(i), x,
                    bottom ? c.bottom + yOffset + mPaint.getTextSize() : c.top - yOffset, mPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            setLine(mXAxis.getGridColor(), 1f);
            float y = bottom ? c.bottom : c.top;
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, RectF c) {
        if (!axis.isEnabled()) {
            return;
        }
        for (LimitLine line : axis.getLimitLines()) {
            float y = getPixelForValues(0f, line.getLimit(), axis.getAxisDependency()).y;
            setLine(line.getLineColor(), line.getLineWidth());
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(c.left, y, c.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (line.getLabel() == null || line.getLabel().isEmpty()) {
                continue;
            }
            // Every label position other than LEFT_TOP is drawn at the right, above the line,
            // while the library draws its bottom positions below the line.
            boolean leftSide = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
            setText(line, leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float xOffset = Utils.convertDpToPixel(line.getXOffset());
            float yOffset = Utils.convertDpToPixel(line.getYOffset());
            canvas.drawText(line.getLabel(), leftSide ? c.left + xOffset : c.right - xOffset,
                    y - yOffset, mPaint);
        }
    }

    private void setText(ComponentBase part, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(part.getTextColor());
        mPaint.setTextSize(Utils.convertDpToPixel(part.getTextSize()));
        mPaint.setTextAlign(align);
    }

    private void setGrid(AxisBase axis) {
        setLine(axis.getGridColor(), axis.getGridLineWidth());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
    }

    private void setLine(int color, float widthDp) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(widthDp));
    }
}
