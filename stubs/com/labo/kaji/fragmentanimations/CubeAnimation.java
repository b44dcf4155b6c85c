/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the views slide as two faces of a cube
 * turning in the given direction, each turning about the edge it shares with the other.
 */
package com.labo.kaji.fragmentanimations;

public class CubeAnimation extends ViewPropertyAnimation {

    public static CubeAnimation create(int direction, boolean enter, long duration) {
        return new CubeAnimation(direction, enter, duration);
    }

    private CubeAnimation(int direction, boolean enter, long duration) {
        super(direction, enter, duration);
    }

    @Override
    protected void applyPosition(float f) {
        mTranslationX = mDx * mWidth * f;
        mTranslationY = mDy * mHeight * f;
        pivotOnEdge(mEnter);
        rotate(90f * f);
    }
}
