/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the views swing like doors hinged on the
 * sides of the screen: the leaving one about its leading edge, the entering one about its
 * trailing edge, in the given direction.
 */
package com.labo.kaji.fragmentanimations;

public class SidesAnimation extends ViewPropertyAnimation {

    public static SidesAnimation create(int direction, boolean enter, long duration) {
        return new SidesAnimation(direction, enter, duration);
    }

    private SidesAnimation(int direction, boolean enter, long duration) {
        super(direction, enter, duration);
    }

    @Override
    protected void applyPosition(float f) {
        pivotOnEdge(!mEnter);
        rotate(90f * f);
    }
}
