/*
 * Stands in for FragmentAnimations (com.labo.kaji.fragmentanimations), written from this
 * project's callers: the views turn about their centre like
 * the two sides of a card, in the given direction; the side turned away is hidden.
 */
package com.labo.kaji.fragmentanimations;

public class FlipAnimation extends ViewPropertyAnimation {

    public static FlipAnimation create(int direction, boolean enter, long duration) {
        return new FlipAnimation(direction, enter, duration);
    }

    private FlipAnimation(int direction, boolean enter, long duration) {
        super(direction, enter, duration);
    }

    @Override
    protected void applyPosition(float f) {
        rotate(180f * f);
        if (Math.abs(f) > 0.5f) {
            mAlpha = 0f;
        }
    }
}
