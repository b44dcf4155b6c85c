/*
 * Replaces MPAndroidChart's linear line and circle drawing so that entries whose y is exactly 0
 * are left out. drawLinear builds a single Path through the remaining points in entry order.
 * drawCircles draws a ring on each of them: a filled circle in the circle colour, then one of half
 * the radius in the hole colour on top. Both methods share mRenderPaint, so each sets the style
 * and colour it needs before drawing.
 */
package com.bc.conmo.weigh.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * 折线图渲染：跳过 y 为 0 的点（当天没有记录）
 * <p>
 * The chart fills days without a record with y 0. Those entries get no circle, and the line runs
 * straight from one recorded day to the next, so it never drops to 0 below the axis minimum.
 */
public class MyLineChartRenderer extends LineChartRenderer {

    public MyLineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawLinear(Canvas c, LineDataSet dataSet) {
        List<Entry> entries = dataSet.getEntries();
        Path path = new Path();
        boolean started = false;
        // Entries are visited in list order, so the path joins the kept points from left to right.
        for (int i = 0; i < getDrawCount(dataSet); i++) {
            // Exact comparison, so only filled-in zeros are skipped. For y values 60, 0, 61 the
            // path gets a single segment from the first point to the third.
            if (entries.get(i).getY() == 0f) {
                continue;
            }
            MPPointF p = getPixel(dataSet, entries.get(i));
            // The first kept point opens the path with moveTo. Without the flag, the first lineTo
            // would draw from the canvas origin.
            if (started) {
                path.lineTo(p.x, p.y);
            } else {
                path.moveTo(p.x, p.y);
                started = true;
            }
        }
        // Set to STROKE here because drawCircles leaves the shared paint in FILL.
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
        mRenderPaint.setColor(dataSet.getColor());
        // When every entry is 0 the path stays empty and nothing is drawn.
        c.drawPath(path, mRenderPaint);
    }

    @Override
    protected void drawCircles(Canvas c) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int i = 0; i < getDrawCount(set); i++) {
                Entry e = set.getEntries().get(i);
                if (e.getY() == 0f) {
                    continue;
                }
                MPPointF p = getPixel(set, e);
                // The colour is set again for each circle because the hole colour overwrote it at
                // the end of the previous one.
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(p.x, p.y, radius, mRenderPaint);
                mRenderPaint.setColor(set.getCircleColorHole());
                // The hole has half the radius: with a radius of 8 px the visible ring is 4 px
                // wide.
                c.drawCircle(p.x, p.y, radius / 2f, mRenderPaint);
            }
        }
    }
}
