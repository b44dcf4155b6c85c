/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the leaving view is pushed away and the
 * entering one pulled in: they slide in the given direction and tip back about their far edge.
 */
package com.labo.kaji.fragmentanimations;

public class PushPullAnimation extends ViewPropertyAnimation {

    public static PushPullAnimation create(int direction, boolean enter, long duration) {
        return new PushPullAnimation(direction, enter, duration);
    }

    private PushPullAnimation(int direction, boolean enter, long duration) {
        super(direction, enter, duration);
    }

    @Override
    protected void applyPosition(float f) {
        mTranslationX = mDx * mWidth * f;
        mTranslationY = mDy * mHeight * f;
        pivotOnEdge(!mEnter);
        rotate(-90f * f);
    }
}
