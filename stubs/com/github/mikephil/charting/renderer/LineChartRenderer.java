/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: draws each data set
 * as straight segments between its entries (filled below when asked), a circle on each entry, the
 * value texts and the highlight cross. The animator's phases limit the entries drawn and scale y.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws every data set as straight segments, whatever mode it was given, where the library also
 * draws stepped and cubic lines.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                drawLinear(c, set);
            }
        }
    }

    protected void drawLinear(Canvas c, LineDataSet dataSet) {
        List<Entry> entries = dataSet.getEntries();
        int count = getDrawCount(dataSet);
        Path path = new Path();
        MPPointF first = null;
        MPPointF last = null;
        for (int i = 0; i < count; i++) {
            last = getPixel(dataSet, entries.get(i));
            if (first == null) {
                first = last;
                path.moveTo(last.x, last.y);
            } else {
                path.lineTo(last.x, last.y);
            }
        }
        if (first == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(path, mRenderPaint);
        if (dataSet.isDrawFilledEnabled()) {
            float bottom = mViewPortHandler.getContentRect().bottom;
            path.lineTo(last.x, bottom);
            path.lineTo(first.x, bottom);
            path.close();
            mRenderPaint.setStyle(Paint.Style.FILL);
            // The fill reuses the line colour, where the library takes a separate fill colour and
            // alpha.
            mRenderPaint.setAlpha(85);
            c.drawPath(path, mRenderPaint);
        }
    }

    /**
     * Draws circles and holes for every set, with no per-set switch for either, unlike the
     * library.
     */
    protected void drawCircles(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int i = 0; i < getDrawCount(set); i++) {
                MPPointF p = getPixel(set, set.getEntries().get(i));
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(p.x, p.y, radius, mRenderPaint);
                mRenderPaint.setColor(set.getCircleColorHole());
                c.drawCircle(p.x, p.y, radius / 2f, mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
        mValuePaint.setColor(Color.BLACK);
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            float above = Utils.convertDpToPixel(set.getCircleRadius()) * 1.75f;
            for (int i = 0; i < getDrawCount(set); i++) {
                Entry e = set.getEntries().get(i);
                MPPointF p = getPixel(set, e);
                // Prints values with String.valueOf rather than through a value formatter, as the
                // library does.
                c.drawText(String.valueOf(e.getY()), p.x, p.y - above, mValuePaint);
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) { drawCircles(c); }

    /**
     * Draws a vertical and a horizontal line through each highlighted value and records where, so
     * the chart can put its marker there.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        RectF content = mViewPortHandler.getContentRect();
        List<LineDataSet> sets = mChart.getLineData().getDataSets();
        for (Highlight h : indices) {
            if (h.getDataSetIndex() >= sets.size()) {
                continue;
            }
            LineDataSet set = sets.get(h.getDataSetIndex());
            MPPointF p = mChart.getPixelForValues(h.getX(), h.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
            h.setDraw(p.x, p.y);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
            c.drawLine(p.x, content.top, p.x, content.bottom, mHighlightPaint);
            c.drawLine(content.left, p.y, content.right, p.y, mHighlightPaint);
        }
    }

    protected int getDrawCount(LineDataSet dataSet) {
        return (int) Math.ceil(dataSet.getEntries().size() * mAnimator.getPhaseX());
    }

    protected MPPointF getPixel(LineDataSet dataSet, Entry e) {
        return mChart.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY(), dataSet.getAxisDependency());
    }
}
