/*
 * Supplies fragment transition animations from an external animation library. onCreateAnimation
 * picks an effect from getAnimationStyle and a direction from getAnimationDirection, which reads
 * getAnimationOrientation and the stack-top flag. Subclasses change the effect by overriding those
 * two getters. The home-page and stack-top flags come from BaseFragment and are set by
 * FragmentManagerCompat before each transaction, so whether a move runs forward or backward
 * depends on that manager having set them.
 */
package com.norrilor.lib.fragment;

import android.support.annotation.IntDef;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;

import com.labo.kaji.fragmentanimations.CubeAnimation;
import com.labo.kaji.fragmentanimations.FlipAnimation;
import com.labo.kaji.fragmentanimations.MoveAnimation;
import com.labo.kaji.fragmentanimations.PushPullAnimation;
import com.labo.kaji.fragmentanimations.SidesAnimation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public abstract class AnimFragment<T extends FragmentActivity> extends BaseFragment<T> {

    /**
     * Style ids accepted from getAnimationStyle. A single name uses one effect for both fragments.
     * A two-part name such as CUBE_MOVE gives the exiting fragment the first effect and the
     * entering fragment the second.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE,
            MOVE, CUBE, FLIP, PUSH_PULL, SIDES,
            CUBE_MOVE, MOVE_CUBE, PUSH_MOVE, MOVE_PULL,
            MOVE_FLIP, FLIP_MOVE, FLIP_CUBE, CUBE_FLIP})
    public @interface AnimStyle {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UP, DOWN, LEFT, RIGHT})
    public @interface AnimOrientation {
    }

    /**
     * NONE, and any value the switch does not handle, falls through to the superclass animation.
     */
    public static final int NONE = 0;
    public static final int MOVE = 1;

    public static final int CUBE = 2;
    public static final int FLIP = 3;
    public static final int PUSH_PULL = 4;
    public static final int SIDES = 5;

    public static final int CUBE_MOVE = 6;
    public static final int MOVE_CUBE = 7;
    public static final int PUSH_MOVE = 8;
    public static final int MOVE_PULL = 9;
    public static final int MOVE_FLIP = 11;
    public static final int FLIP_MOVE = 10;
    public static final int FLIP_CUBE = 12;
    public static final int CUBE_FLIP = 13;


    /**
     * Orientation ids returned by getAnimationOrientation; getAnimationDirection turns them into
     * one of the UP, DOWN, LEFT or RIGHT directions below.
     */
    public static final int VERTICAL = 2;
    public static final int HORIZONTAL = 1;

    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    /**
     * Length in milliseconds passed to every library animation.
     */
    private static final long DURATION = 500;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation inAnimation;
        // The fragment the manager marked as home page gets the superclass enter animation rather
        // than a library one, unless it is coming back as the stack top.
        if (isHomePage() && enter && !isAnimStackTop()) {
            inAnimation = super.onCreateAnimation(transit, true, nextAnim);
        } else {
            // animTop is true when the manager flagged a move back down the stack, which gives
            // RIGHT or UP; false gives LEFT or DOWN, so pushing and popping run the same effect in
            // opposite directions.
            int direction = getAnimationDirection(isAnimStackTop());
            switch (getAnimationStyle()) {
                case MOVE:
                    inAnimation = MoveAnimation.create(direction, enter, DURATION);
                    break;
                case CUBE:
                    inAnimation = CubeAnimation.create(direction, enter, DURATION);
                    break;
                case FLIP:
                    inAnimation = FlipAnimation.create(direction, enter, DURATION);
                    break;
                case PUSH_PULL:
                    inAnimation = PushPullAnimation.create(direction, enter, DURATION);
                    break;
                case SIDES:
                    inAnimation = SidesAnimation.create(direction, enter, DURATION);
                    break;

                // Enter uses Move and exit uses Cube; both sides fade, with the entering side
                // given fading(0.3, 1) and the exiting side fading(1, 0.3).
                case CUBE_MOVE:
                    if (enter) {
                        inAnimation = MoveAnimation.create(direction, true, DURATION).fading(0.3f, 1);
                    } else {
                        inAnimation = CubeAnimation.create(direction, false, DURATION).fading(1, 0.3f);
                    }
                    break;
                case MOVE_CUBE:
                    if (enter) {
                        inAnimation = CubeAnimation.create(direction, true, DURATION).fading(0.3f, 1);
                    } else {
                        inAnimation = MoveAnimation.create(direction, false, DURATION).fading(1, 0.3f);
                    }
                    break;
                // PUSH_MOVE adds no fading to either side.
                case PUSH_MOVE:
                    if (enter) {
                        inAnimation = MoveAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = PushPullAnimation.create(direction, false, DURATION);
                    }
                    break;
                // MOVE_PULL, MOVE_FLIP and CUBE_FLIP fade only the exiting fragment; FLIP_MOVE and
                // FLIP_CUBE fade neither side.
                case MOVE_PULL:
                    if (enter) {
                        inAnimation = PushPullAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = MoveAnimation.create(direction, false, DURATION).fading(1, 0.3f);
                    }
                    break;
                case FLIP_MOVE:
                    if (enter) {
                        inAnimation = MoveAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = FlipAnimation.create(direction, false, DURATION);
                    }
                    break;
                case MOVE_FLIP:
                    if (enter) {
                        inAnimation = FlipAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = MoveAnimation.create(direction, false, DURATION).fading(1, 0.3f);
                    }
                    break;
                case FLIP_CUBE:
                    if (enter) {
                        inAnimation = CubeAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = FlipAnimation.create(direction, false, DURATION);
                    }
                    break;
                case CUBE_FLIP:
                    if (enter) {
                        inAnimation = FlipAnimation.create(direction, true, DURATION);
                    } else {
                        inAnimation = CubeAnimation.create(direction, false, DURATION).fading(1, 0.3f);
                    }
                    break;
                default:
                    inAnimation = super.onCreateAnimation(transit, enter, nextAnim);
                    break;
            }
        }
        return inAnimation;
    }

    /**
     * Default style; override to return another AnimStyle constant.
     */
    protected int getAnimationStyle() {
        return MOVE;
    }

    @AnimOrientation
    protected int getAnimationOrientation() {
        return HORIZONTAL;
    }

    /**
     * Example: with the default HORIZONTAL orientation, a push (animTop false) yields LEFT and a
     * pop yields RIGHT. Any orientation other than HORIZONTAL, not just VERTICAL, takes the
     * UP/DOWN branch.
     */
    @AnimOrientation
    final int getAnimationDirection(boolean animTop) {
        int direction;
        switch (getAnimationOrientation()) {
            case HORIZONTAL:
                direction = animTop ? RIGHT : LEFT;
                break;
            case VERTICAL:
            default:
                direction = animTop ? UP : DOWN;
                break;
        }
        return direction;
    }

}
