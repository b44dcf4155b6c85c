/*
 * Draws a rotating radar scan: a small centre ring, an outer ring, a scan line and a fading sweep
 * fill, plus four icons at the right, bottom, left and top. mAngle is the state that ties them
 * together. run(), posted on the main looper every 16 ms between startScan and stopScan, advances
 * mAngle by 2°, rebuilds the three gradient shaders rotated to it and redraws. onDraw resets the
 * shared paint before each step, and each icon's alpha depends on how far the line has turned past
 * the icon's direction.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bc.conmo.weigh.R;

public class WeightMeasureView extends View implements Runnable  {

    private LinearGradient mLinearShader;

    private RadialGradient mRadialShader;

    private SweepGradient mSweepShader;

    /**
     * Scan line direction in degrees, with 0° to the right and angles growing clockwise; run()
     * keeps it in [0, 360).
     */
    private float mAngle = 0f;

    /**
     * Width of the outer ring, which is also where the scan line stops short of the padded edge.
     */
    private float mOutsideLineWidth;

    /**
     * Radius at which the scan line and the sweep fill begin.
     */
    private float mInsideRadius;

    private boolean isVisibleDrawable = true;

    private Bitmap left; // bone

    private Bitmap right; // molecular

    private Bitmap top; // moisture

    private Bitmap bottom; // lung

    private Paint mPaint;

    private Rect mRectDrawn;

    private boolean isRunning = false;

    private Handler mHandler;

    public WeightMeasureView(Context context) {
        this(context, null);
    }

    public WeightMeasureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final Resources res = getResources();
        this.left = BitmapFactory.decodeResource(res, R.drawable.radar_bone);
        this.top = BitmapFactory.decodeResource(res, R.drawable.radar_moisture);
        this.right = BitmapFactory.decodeResource(res, R.drawable.radar_molecular);
        this.bottom = BitmapFactory.decodeResource(res, R.drawable.radar_lung);

        mOutsideLineWidth = dp2px(2f);
        mInsideRadius = dp2px(10f);

        mAngle = 305f;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
        // Bound to the main looper, so run() and the shader rebuilds happen on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // The shaders depend on the rect's centre and size, so they are rebuilt on every size
        // change as well as every frame.
        initLinearShader();
        initRadialShader();
        initSweepShader();
    }

    private void initLinearShader() {
        // Fades from transparent to half-opaque white from left to right; rotating it about the
        // centre by mAngle turns the outer ring's bright side toward the scan line.
        mLinearShader = new LinearGradient(mRectDrawn.left, mRectDrawn.top, mRectDrawn.right, mRectDrawn.top,
                new int[]{0x00ffffff, 0x7fffffff},null, Shader.TileMode.CLAMP);
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setRotate(mAngle, mRectDrawn.centerX(), mRectDrawn.centerY());
        mLinearShader.setLocalMatrix(gradientMatrix);
    }

    private void initRadialShader() {
        // RadialGradient rejects a radius of zero or less, so before layout no shader is built and
        // mRadialShader can still be null.
        if (!mRectDrawn.isEmpty()) {
            mRadialShader = new RadialGradient(mRectDrawn.centerX(), mRectDrawn.centerY(), mRectDrawn.width() / 2,
                    new int[]{0xffffffff, 0x00ffffff},null, Shader.TileMode.CLAMP);
        }
    }

    private void initSweepShader() {
        // Runs from transparent at 0° to half-opaque white at 360°; rotated by mAngle, it starts
        // at the line and is brightest just behind it, a trail for a line moving clockwise.
        mSweepShader = new SweepGradient(mRectDrawn.centerX(), mRectDrawn.centerY(),
                0x00ffffff, 0x7fffffff);
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.setRotate(mAngle, mRectDrawn.centerX(), mRectDrawn.centerY());
        mSweepShader.setLocalMatrix(gradientMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawInnerArc(canvas);
        drawCircleStroke(canvas);
        drawLineIndicator(canvas);
        drawSweepCircle(canvas);
        if(isVisibleDrawable) {
            // The reset drops the sweep shader and stroke width left by drawSweepCircle, so the
            // icons are drawn with only an alpha.
            mPaint.reset();
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            drawRightBitmap(canvas);
            drawTopBitmap(canvas);
            drawLeftBitmap(canvas);
            drawBottomBitmap(canvas);
        }
    }

    private void drawInnerArc(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(dp2px(2));
        canvas.drawCircle(mRectDrawn.centerX(), mRectDrawn.centerY(), dp2px(6), mPaint);
    }

    private void drawCircleStroke(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mOutsideLineWidth);
        mPaint.setShader(mLinearShader);
        RectF oval = new RectF(mRectDrawn);
        // Insetting by half the stroke keeps the whole ring inside the rect.
        oval.inset(mOutsideLineWidth / 2f, mOutsideLineWidth /2f);
        canvas.drawArc(oval, 0, 360, false, mPaint);
    }

    private void drawLineIndicator(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(2));
        mPaint.setShader(mRadialShader);
        // The line runs from mInsideRadius to half the width minus the outer ring width, so it
        // ends at the ring's inner edge.
        float x1 = (float) (mRectDrawn.centerX() + mInsideRadius * Math.cos(angle2Radians(mAngle)));
        float y1 = (float) (mRectDrawn.centerY() + mInsideRadius * Math.sin(angle2Radians(mAngle)));

        float x2 = (float) (mRectDrawn.centerX() + (mRectDrawn.width() / 2 - mOutsideLineWidth) * Math.cos(angle2Radians(mAngle)));
        float y2 = (float) (mRectDrawn.centerY() + (mRectDrawn.width() / 2 - mOutsideLineWidth) * Math.sin(angle2Radians(mAngle)));

        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void drawSweepCircle(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(mSweepShader);
        // One thick stroke fills the annulus: its width is the gap between mInsideRadius and the
        // outer ring, and the oval is inset to the stroke's middle, so the stroke spans exactly
        // that gap.
        float lineWidth = (mRectDrawn.width() / 2 - mOutsideLineWidth - mInsideRadius);
        RectF oval = new RectF(mRectDrawn);
        oval.inset(mOutsideLineWidth + lineWidth/2f, mOutsideLineWidth + lineWidth/2f);
        mPaint.setStrokeWidth(lineWidth);
        canvas.drawArc(oval, 0, 360, false, mPaint);
    }

    private void drawRightBitmap(Canvas canvas) {
        // Centres are integer fractions of the padded rect's size; drawBitmap later shifts them by
        // the padding.
        float cX = mRectDrawn.width() * 5 / 6;
        float cY = mRectDrawn.height() / 2;
        // Each icon passes its own direction: 0 right, 90 bottom, 180 left, 270 top.
        int alpha = computeAlpha(0);
        drawBitmap(canvas, this.right, cX, cY, alpha);
    }

    private void drawBottomBitmap(Canvas canvas) {
        float cX = mRectDrawn.width() / 2;
        float cY = mRectDrawn.height() * 5 / 6;
        int alpha = computeAlpha(90);
        drawBitmap(canvas, this.bottom, cX, cY, alpha);
    }

    private void drawLeftBitmap(Canvas canvas) {
        float cX = mRectDrawn.width() / 6;
        float cY = mRectDrawn.height() / 2;
        int alpha = computeAlpha(180);
        drawBitmap(canvas, this.left, cX, cY, alpha);
    }

    private void drawTopBitmap(Canvas canvas) {
        float cX = mRectDrawn.width() / 2;
        float cY = mRectDrawn.height() / 6;
        int alpha = computeAlpha(270);
        drawBitmap(canvas, this.top, cX, cY, alpha);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float cX, float cY, int alpha) {
        // draw bitmap
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Scales the icon so its height is 32dp, keeping its aspect ratio.
        final float scale = dp2px(32) / src.height();

        RectF dst = new RectF(
                cX - src.centerX() * scale, cY - src.centerY() * scale,
                cX + src.centerX() * scale, cY + src.centerY() * scale);
        // The centres are taken within the drawn rect, so the icon moves by its padded corner.
        dst.offset(mRectDrawn.left, mRectDrawn.top);

        mPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    /**
     * Measures how far the line has turned past offsetAngle, wrapped into [0, 360), and fades
     * linearly from 127 right after the pass to 25 just before the next; for example, mAngle 305
     * and the top icon at 270 give 35°, so (0.5 - 35 / 900) * 255 ≈ 117.
     */
    private int computeAlpha(int offsetAngle) {
        float angle = mAngle - offsetAngle;
        if (angle < 0f) {
            angle += 360f;
        }
        return (int) ((0.5f - angle / 900f) * 255f);
    }

    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }

    private float angle2Radians(float angle) {
        return (float) (angle * Math.PI / 180f);
    }

    public void startScan() {
        // The flag stops a second call from queuing a second run chain, which would double the
        // rotation speed.
        if(!isRunning) {
            isRunning = true;
            mHandler.post(this);
        }
    }

    public void stopScan() {
        if(isRunning) {
            isRunning = false;
            // Removing the pending callback ends the chain; mAngle keeps its value, so startScan
            // resumes from there.
            mHandler.removeCallbacks(this);
        }
    }

    public void setVisibleDrawable(boolean visible) {
        // Takes effect on the next draw; no redraw is requested here.
        isVisibleDrawable = visible;
    }

    @Override
    public void run() {
        // At 2° per frame, a full turn takes 180 frames, about 2.9 seconds; the modulo keeps
        // mAngle below 360 for computeAlpha.
        this.mAngle += 2f;
        this.mAngle %= 360f;

        // Rebuilding the shaders here is what rotates the rings and the fill; onDraw only applies
        // them.
        initLinearShader();
        initRadialShader();
        initSweepShader();

        postInvalidate();

        mHandler.postDelayed(this, 16);
    }
}
