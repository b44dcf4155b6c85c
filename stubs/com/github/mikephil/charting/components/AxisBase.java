/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: what both axes share:
 * range, label positions, label text, grid and limit lines.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    /**
     * Values at which labels (and grid lines) are drawn, set by computeLabels.
     */
    public float[] mEntries = new float[0];
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;

    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    protected float mSpaceMax;
    protected float mInterval;

    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private IAxisValueFormatter mFormatter;
    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private DashPathEffect mGridDashPathEffect;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    /**
     * A forced count puts exactly count labels evenly from the minimum to the maximum.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) { mFormatter = formatter; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() { return mGridDashPathEffect; }
    public void setGridLineWidth(float width) { mGridLineWidth = width; }
    public float getGridLineWidth() { return mGridLineWidth; }

    /**
     * Room added above the data maximum while no maximum is set.
     */
    public void setSpaceMax(float space) { mSpaceMax = space; }
    public void addLimitLine(LimitLine line) { mLimitLines.add(line); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    /**
     * Sets the range from the data bounds, keeping a set minimum or maximum.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
    }

    /**
     * Places the labels between min and max: evenly when forced, otherwise on multiples of a
     * rounded step of at least the granularity.
     */
    public void computeLabels(float min, float max) {
        double range = max - min;
        if (mForceLabels) {
            mInterval = (float) (range / (mLabelCount - 1));
            mEntries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                mEntries[i] = min + i * mInterval;
            }
            return;
        }
        double interval = range / mLabelCount;
        if (interval > 0) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
            double digit = Math.round(interval / magnitude);
            interval = (digit > 5 ? 10 : digit) * magnitude;
        }
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        mInterval = (float) interval;
        if (interval <= 0) {
            mEntries = new float[]{min};
            return;
        }
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / interval - 1e-6) * interval; v <= max + interval * 1e-6; v += interval) {
            values.add((float) v);
        }
        mEntries = new float[values.size()];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = values.get(i);
        }
    }

    /**
     * Text of the label at index, through the formatter if one is set.
     */
    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        if (mFormatter != null) {
            return mFormatter.getFormattedValue(value, this);
        }
        int digits = mInterval > 0 && mInterval < 1 ? (int) Math.ceil(-Math.log10(mInterval) - 1e-6) : 0;
        return String.format(Locale.getDefault(), "%." + digits + "f", value);
    }
}
