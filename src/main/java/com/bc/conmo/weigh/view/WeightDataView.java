/*
 * Draws a 270° weight dial made of short radial ticks, with a thin inner arc, a triangular
 * pointer, the weight text centred, its unit below, and an optional dot at the top marking a
 * target. setValue and setLockedValue parse the weight text, convert it to kg and store the text
 * to show. showAnimation turns a kg value into a destination angle against mRange, and run(),
 * posted through mHandler every 16 ms, steps mSweepAngle toward that angle and redraws. While
 * measureStart's isMeasuring flag is set, run() instead bounces the sweep between 0 and the full
 * span, until measureCancel clears the flag and lets it settle. onSizeChanged sets the centre and
 * radius that every point calculation in onDraw uses.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bc.conmo.weigh.utils.AppUnit;

/**
 * The view is its own Runnable, so calling removeCallbacks(this) before each post keeps at most
 * one animation chain queued.
 */
public class WeightDataView extends View implements Runnable {

    //角度偏移
    private float mAngleOffset = 2f;

    private int mCenterX;

    private int mCenterY;

    /**
     * Outer end radius of every tick: half the smaller side of the padded rect, set in
     * onSizeChanged.
     */
    private int mDrawnRadius;

    private int mDrawnStrokeWidth;

    /**
     * Target weight; zero means no target, which hides the top dot and makes setTarget restore the
     * default range.
     */
    private float mTarget = 0;

    private float mValue = 0;

    /**
     * Value in kg that fills the whole span; it defaults to 180, and setTarget sets it to twice
     * the target.
     */
    private float mRange = 0;

    private int mTextColor;

    private int mValueColor;

    private int mDefaultColor;

    /**
     * Radial length of each tick, measured inward from mDrawnRadius.
     */
    private int mLineLength;

    /**
     * Total span of the dial in degrees, also the upper clamp for both sweep angles.
     */
    private int mDrawnAngle;

    /**
     * Angle the settle animation ends at, computed by showAnimation and never above mDrawnAngle.
     */
    private float mDrawnValueAngle;

    /**
     * Angle currently filled with value-coloured ticks; the pointer sits at its end.
     */
    private float mSweepAngle;

    private boolean isMeasuring = false;

    /**
     * Direction of the current step; both branches of run() share it.
     */
    private boolean isReverse = false;

    /**
     * Degrees added or removed per 16 ms frame.
     */
    private float mSweepOffset;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler mHandler;

    private Paint mPaint;
    private Rect mRectDrawn;

    private boolean isShowIndicator;

    private int mValueTextSize;

    private String mValueText;

    private String mUnitText;

    public WeightDataView(Context context) {
        this(context, null);
    }

    public WeightDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();

        mDrawnStrokeWidth = (int) dp2px(1);

        mTextColor = Color.WHITE;

        mValueColor = Color.WHITE;

        mDefaultColor = Color.argb((int) (255 * 0.4), 255, 255, 255);

        mLineLength = (int) dp2px(12);

        mDrawnAngle = 270;

        mDrawnValueAngle = 0;

        mSweepAngle = 0;
        mRange = 180;
        isShowIndicator = true;

        mValueTextSize = (int) sp2px(48);
        mValueText = String.valueOf(50);
        mUnitText = "Kg";

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //the expectation dimensions
        int resultWidth = (int) dp2px(100);
        int resultHeight = (int) dp2px(100);
        //considering the padding
        resultWidth += getPaddingLeft() + getPaddingRight();
        resultHeight += getPaddingTop() + getPaddingBottom();
        // Example: with AT_MOST 80dp wide and no padding, the 100dp default is cut to 80dp;
        // EXACTLY always takes the spec size.
        resultWidth = measureSize(widthMode, widthSize, resultWidth);
        resultHeight = measureSize(heightMode, heightSize, resultHeight);
        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * UNSPECIFIED keeps the desired size, AT_MOST caps it at the spec size, and EXACTLY ignores
     * it.
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST) realSize = Math.min(realSize, sizeExpect);
        }
        return realSize;
    }

    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }

    private float sp2px(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                getResources().getDisplayMetrics());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mCenterX = mRectDrawn.centerX();
        mCenterY = mRectDrawn.centerY();
        // Using the smaller side keeps the ticks inside the padded rect on non-square views.
        mDrawnRadius = Math.min(mRectDrawn.width(), mRectDrawn.height()) / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view that leaves its window stops its animation, so the 16 ms loop ends with it.
        mHandler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic gives (360 - 270) / 2 + 90 = 135°, so the dial runs clockwise from
        // lower left (135°) through the top (270°) to lower right (405°, i.e. 45°), leaving its
        // gap at the bottom.
        float start = (360 - mDrawnAngle) / 2 + 90;
        // Height of the dial's open ends below the top padding: radius * (1 + sin 135°) ≈ 1.707 *
        // radius, used as the baseline for the unit text.
        float uh = (float) (mRectDrawn.top + mDrawnRadius * (1.0 + Math.sin(start / 180.0f * Math.PI)));

        // Shift the drawing down
        canvas.translate(0, dp2px(14));

        // Draw the background scale lines
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDrawnStrokeWidth);
        mPaint.setColor(mDefaultColor);
        // Dimmed ticks cover the full span first, so the value ticks drawn later sit on top of
        // them.
        drawnCircleLines(canvas, mPaint, start, mDrawnAngle);

        // drawing arc
        float radius =  mDrawnRadius - mLineLength - dp2px(14);
        RectF oval = new RectF();
        oval.set(mCenterX - radius, mCenterY - radius, mCenterX
                + radius, mCenterY + radius);
        canvas.drawArc(oval, start, mDrawnAngle, false, mPaint);

        // Drawing a scale line
        float sweep = (int) mSweepAngle;
        mPaint.setColor(mValueColor);
        drawnCircleLines(canvas, mPaint, start, sweep);

        // Drawing the pointer
        if (isShowIndicator) {
            mPaint.setStyle(Paint.Style.FILL);
            // The pointer's tip sits 2dp inside the ticks' inner ends, at the angle where the lit
            // ticks stop.
            canvas.drawPath(getIndicatorPath(start + sweep, mDrawnRadius - mLineLength - dp2px(2)), mPaint);
        }

        // The text in the drawing circle
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);

        int textSize = mValueTextSize;
        float width;
        int minTextSize = (int) sp2px(16);
        final float marginWidth = 2 * dp2px(40);
        // The width allowed for the value is the padded rect's height minus 40dp on each side.
        final float availableWidth = mRectDrawn.height() - marginWidth;

        // Shrink the value text until it fits
        do {
            // The loop sets a size before testing it, so it always runs at least once; starting
            // above the floor, it stops at the first size that fits or after trying minTextSize +
            // 1 px.
            mPaint.setTextSize(textSize--);
            width = mPaint.measureText(mValueText);
        } while (textSize > minTextSize && width > availableWidth);

        float vx = mRectDrawn.centerX() - width / 2.0f;
        // Ascent is negative, so subtracting the mean of ascent and descent puts the text's
        // vertical middle on the centre line.
        float vy = mRectDrawn.centerY() - (mPaint.ascent() + mPaint.descent()) / 2.0f;
        canvas.drawText(mValueText, vx, vy, mPaint);

        mPaint.setTextSize(sp2px(18));
        width = mPaint.measureText(mUnitText);
        float ux = mRectDrawn.centerX() - width / 2.0f;
        // The same centring places the unit's middle on uh, between the dial's open ends.
        float uy = uh - (mPaint.ascent() + mPaint.descent()) / 2.0f;
        canvas.drawText(mUnitText, ux, uy, mPaint);

        //drawn target
        if (isHaveTarget()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            // 270° is the top of the dial, which is where a value equal to the target lands,
            // because setTarget makes mRange twice the target; the dot sits 8dp above the outer
            // tick end.
            float[] targetPoints = getRadiusLinePoints(270, mDrawnRadius, mLineLength);
            canvas.drawCircle(targetPoints[0], targetPoints[1] - dp2px(8), dp2px(3), mPaint); // ball point
        }
    }

    /**
     * Draws one tick every mAngleOffset degrees from start, end included: sweep 270 gives 270 / 2
     * + 1 = 136 ticks.
     */
    private void drawnCircleLines(Canvas canvas, Paint paint, float start, float sweep) {
        int drawnCount = (int) (sweep / mAngleOffset) + 1;
        for (int count = 0; count < drawnCount; count++) {
            float drawnAngle = start + mAngleOffset * count;
            float[] points = getRadiusLinePoints(drawnAngle, mDrawnRadius, mLineLength);
            canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        }
    }

    /**
     * Returns {outerX, outerY, innerX, innerY} for a radial segment that ends at radius and runs
     * length inward.
     */
    private float[] getRadiusLinePoints(float angle, float radius, float length) {
        float[] pointR = getRadiusPoint(angle, radius, mCenterX, mCenterY);
        float[] pointL = getRadiusPoint(angle, radius - length, mCenterX, mCenterY);
        return new float[]{pointR[0], pointR[1], pointL[0], pointL[1]};
    }

    /**
     * Follows the canvas convention: 0° points right and angles grow clockwise, because y grows
     * downward.
     */
    private float[] getRadiusPoint(float angle, float radius, float cX, float cY) {
        float radian = (float) (angle / 180 * Math.PI);
        float x = (float) (cX + radius * Math.cos(radian));
        float y = (float) (cY + radius * Math.sin(radian));
        return new float[]{x, y};
    }

    /**
     * Builds a triangle with its tip at radius on the given angle and its base 8dp further in,
     * spreading 8/√3 dp each way at right angles; all three sides are then 16/√3 ≈ 9.2dp, an
     * equilateral triangle pointing outward.
     */
    private Path getIndicatorPath(float angle, float radius) {
        Path path = new Path();
        float[] point0 = getRadiusLinePoints(angle, radius, dp2px(8));
        path.moveTo(point0[0], point0[1]);
        float[] point1 = getRadiusPoint(angle - 90, (float) (dp2px(8) / Math.sqrt(3)), point0[2], point0[3]);
        float[] point2 = getRadiusPoint(angle + 90, (float) (dp2px(8) / Math.sqrt(3)), point0[2], point0[3]);
        path.lineTo(point1[0], point1[1]);
        path.lineTo(point2[0], point2[1]);
        path.close();
        return path;
    }

    private boolean isHaveTarget() {
        return mTarget != 0;
    }

    /**
     * Set the target weight
     *
     * @param target The target weight
     */
    public void setTarget(float target) {
        mTarget = target;
        if (isHaveTarget()) {
            // Example: target 60 gives range 120, so a value of 60 sweeps 60 * 270 / 120 = 135°
            // from 135° to the top at 270°.
            mRange = 2 * mTarget;
        } else {
            mRange = 180f;
        }
    }

    /**
     * Set the plot percentage range,
     *
     * @param range range
     */
    public void setRange(float range) {
        // Overrides the range from setTarget until setTarget is called again; it only affects
        // later showAnimation calls.
        mRange = range;
    }

    /**
     * Set measured value
     *
     * @param value weight
     * @param unit  weight unit
     */
    public void setValue(String value, String unit) {
        mValueText = value;
        mUnitText = unit;
        // Only the text and mValue change here; the dial angle stays where it is until
        // showAnimation runs.
        final AppUnit.WeightUnit u = AppUnit.getWeightUnit(unit);
        if (u != AppUnit.WeightUnit.stlb) {
            // Non-numeric text makes parseFloat throw NumberFormatException.
            final float v = Float.parseFloat(value);
            mValue = AppUnit.applyConvertWeightToKg(v, u);
        } else {
            // stlb text is stones and pounds as "st:lb", so "10:5" becomes 10 * 14 + 5 = 145
            // before conversion; text without a colon throws on ss[1].
            String[] ss = value.split(":");
            int v0 = Integer.parseInt(ss[0]) * 14;
            float v = v0 + Float.parseFloat(ss[1]);
            mValue = AppUnit.applyConvertWeightToKg(v, u);
        }
        invalidate();
    }

    /**
     * Set weight lock value
     *
     * @param unit weight unit
     */
    public void setLockedValue(String value, String unit) {
        mValueText = value;
        mUnitText = unit;
        final AppUnit.WeightUnit u = AppUnit.getWeightUnit(unit);
        if (u != AppUnit.WeightUnit.stlb) {
            final float v = Float.parseFloat(value);
            mValue = AppUnit.applyConvertWeightToKg(v, u);
        } else {
            String[] ss = value.split(":");
            int v0 = Integer.parseInt(ss[0]) * 14;
            float v = v0 + Float.parseFloat(ss[1]);
            mValue = AppUnit.applyConvertWeightToKg(v, u);
        }
        // Restarting from zero makes the result grow from the start of the dial; run() only heads
        // to it while isMeasuring is false, and while measuring it keeps bouncing instead.
        mSweepAngle = 0;
        //drawn result
        showAnimation(mValue, 1400);
    }

    /**
     * start measuring
     */
    public void measureStart() {
        isMeasuring = true;
        mValueText = "0";
        mUnitText = "";
        mSweepAngle = 0;
        // At 1.44° per frame the 270° span takes 187.5 frames, about 3 seconds each way.
        mSweepOffset = 1.44f;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    /**
     * cancel measurement
     */
    public void measureCancel() {
        // Clearing the flag sends run() into its settle branch, which moves toward
        // mDrawnValueAngle at the current mSweepOffset.
        isMeasuring = false;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void showAnimation(float v, long duration) {
        // Example: 90kg with range 180 gives 90 * 270 / 180 = 135°; over 1400 ms the step is 135 /
        // 1400 * 16 ≈ 1.54° per frame, about 88 frames. Values above the range are clamped to the
        // full span.
        mDrawnValueAngle = v * mDrawnAngle / mRange;
        mDrawnValueAngle = mDrawnValueAngle > mDrawnAngle ? mDrawnAngle : mDrawnValueAngle;
        // step per 16ms frame
        mSweepOffset = mDrawnValueAngle / duration * 16;
        // Removing first keeps a single callback chain, as in measureStart.
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    @Override
    public void run() {
        if (isMeasuring) {
            if (isReverse) {
                mSweepAngle -= mSweepOffset;
                mSweepAngle = mSweepAngle <= 0 ? 0 : mSweepAngle;
                // The direction flips only at 0 and at the full span, so the sweep ping-pongs
                // between them and reposts without end.
                isReverse = mSweepAngle != 0;
            } else {
                mSweepAngle += mSweepOffset;
                mSweepAngle = mSweepAngle >= mDrawnAngle ? mDrawnAngle : mSweepAngle;
                isReverse = mSweepAngle == mDrawnAngle;
            }
            invalidate();
            mHandler.postDelayed(this, 16);
        } else {
            // The direction is recomputed every frame from the sweep's side of the destination, so
            // the sweep can come down from a bounce or grow from zero.
            isReverse = mSweepAngle > mDrawnValueAngle;
            if (isReverse) {
                mSweepAngle -= mSweepOffset;
                mSweepAngle = mSweepAngle <= mDrawnValueAngle ? mDrawnValueAngle : mSweepAngle;
            } else {
                mSweepAngle += mSweepOffset;
                mSweepAngle = mSweepAngle >= mDrawnValueAngle ? mDrawnValueAngle : mSweepAngle;
            }
            // Clamping makes the last step land exactly on the destination, which ends the chain;
            // that final frame is still invalidated.
            if (mSweepAngle != mDrawnValueAngle) {
                mHandler.postDelayed(this, 16);
            }
            invalidate();
        }
    }
}
