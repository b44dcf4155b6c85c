package com.norrilor.lib.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragments that {@link FragmentManagerCompat} stacks. It keeps the flags the manager
 * sets for the transition animations and lets a fragment consume the Back key. T is the activity
 * type the subclass runs in.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseFragment<T extends FragmentActivity> extends Fragment {

    /**
     * True for the first fragment shown by the manager.
     */
    private boolean mHomePage = false;

    /**
     * True while moving backward (pop), false while moving forward.
     */
    private boolean mAnimStackTop = false;

    /**
     * Returns true when this fragment handled Back itself, so the manager keeps its stack.
     */
    public boolean onInterruptBackPressed() {
        return false;
    }

    /**
     * Returns true to have this fragment dropped from the stack when the next one is added.
     */
    public boolean isPreFinished() {
        return false;
    }

    public boolean isHomePage() {
        return mHomePage;
    }

    public void setHomePage(boolean homePage) {
        mHomePage = homePage;
    }

    public boolean isAnimStackTop() {
        return mAnimStackTop;
    }

    public void setAnimStackTop(boolean animStackTop) {
        mAnimStackTop = animStackTop;
    }
}
