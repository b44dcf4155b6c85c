/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the view slides in or out of its own size
 * in the given direction.
 */
package com.labo.kaji.fragmentanimations;

public class MoveAnimation extends ViewPropertyAnimation {

    public static MoveAnimation create(int direction, boolean enter, long duration) {
        return new MoveAnimation(direction, enter, duration);
    }

    private MoveAnimation(int direction, boolean enter, long duration) {
        super(direction, enter, duration);
    }

    @Override
    protected void applyPosition(float f) {
        mTranslationX = mDx * mWidth * f;
        mTranslationY = mDy * mHeight * f;
    }
}
