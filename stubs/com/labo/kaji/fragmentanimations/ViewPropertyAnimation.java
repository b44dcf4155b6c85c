/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the base of the fragment animations. Directions are the callers' own:
 * UP 1, DOWN 2, LEFT 3, RIGHT 4, the way the views move. Each step a subclass sets translation,
 * rotation and pivot for the position f, which runs from -1 to 0 while a view enters and from 0
 * to 1 while it leaves; the result is applied as a 3D matrix and an alpha.
 */
package com.labo.kaji.fragmentanimations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class ViewPropertyAnimation extends Animation {

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    /**
     * The way the views move: -1, 0 or 1 on each axis.
     */
    protected final int mDx;
    protected final int mDy;
    protected final boolean mEnter;
    protected int mWidth;
    protected int mHeight;
    protected float mAlpha;
    protected float mTranslationX;
    protected float mTranslationY;
    protected float mRotationX;
    protected float mRotationY;
    protected float mPivotX;
    protected float mPivotY;
    private float mFromAlpha = -1f;
    private float mToAlpha = -1f;
    private final Camera mCamera = new Camera();

    protected ViewPropertyAnimation(int direction, boolean enter, long duration) {
        mDx = direction == LEFT ? -1 : direction == RIGHT ? 1 : 0;
        mDy = direction == UP ? -1 : direction == DOWN ? 1 : 0;
        mEnter = enter;
        setDuration(duration);
    }

    /**
     * Also fades the view from fromAlpha to toAlpha.
     */
    public ViewPropertyAnimation fading(float fromAlpha, float toAlpha) {
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
        return this;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Sets the view's properties for position f.
     */
    protected abstract void applyPosition(float f);

    /**
     * Pivot on the edge that leads (true) or trails in the way the view moves.
     */
    protected void pivotOnEdge(boolean leading) {
        mPivotX = mDx == 0 ? mWidth / 2f : (leading == (mDx > 0)) ? mWidth : 0f;
        mPivotY = mDy == 0 ? mHeight / 2f : (leading == (mDy > 0)) ? mHeight : 0f;
    }

    /**
     * Turns the view by degrees about the axis across the way it moves.
     */
    protected void rotate(float degrees) {
        mRotationY = mDx * degrees;
        mRotationX = -mDy * degrees;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mAlpha = 1f;
        mTranslationX = mTranslationY = mRotationX = mRotationY = 0f;
        mPivotX = mWidth / 2f;
        mPivotY = mHeight / 2f;
        applyPosition(mEnter ? interpolatedTime - 1f : interpolatedTime);
        if (mFromAlpha >= 0f) {
            mAlpha *= mFromAlpha + (mToAlpha - mFromAlpha) * interpolatedTime;
        }
        t.setAlpha(mAlpha);
        Matrix m = t.getMatrix();
        mCamera.save();
        mCamera.rotateX(mRotationX);
        mCamera.rotateY(mRotationY);
        mCamera.getMatrix(m);
        mCamera.restore();
        m.preTranslate(-mPivotX, -mPivotY);
        m.postTranslate(mPivotX + mTranslationX, mPivotY + mTranslationY);
    }
}
