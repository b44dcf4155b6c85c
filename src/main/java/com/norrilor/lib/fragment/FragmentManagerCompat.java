/*
 * Tracks which fragment fills one container and drives navigation in one of two modes. Add hides
 * the current fragment and adds or shows the target on the FragmentManager back stack; Replace
 * swaps the container content. A stack of class-name tags and a tag-to-fragment map record the
 * history, and onInterruptBackPressed walks that stack backwards. Before each transaction the
 * manager flags BaseFragment instances as home page or stack top, and AnimFragment reads those
 * flags to pick a direction.
 */
package com.norrilor.lib.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FragmentManagerCompat {

    private static final boolean DEBUG = false;

    private static final int Add = 1;
    private static final int Replace = 2;

    /**
     * Mode of the most recent add or replace. Back handling and the animation flags branch on it,
     * so mixing both modes on one instance changes how the shared stack is unwound.
     */
    private int mWay = Replace;

    private FragmentManager mManager;

    private Fragment mCurrent = null;

    private int mContainerViewId;

    /**
     * Tags are the fragment's simple class name, so two instances of one class share a tag and the
     * map keeps only the latest.
     */
    private Stack<String> mStack = new Stack<>();

    private Map<String, Fragment> mFragments = new HashMap<>();

    public FragmentManagerCompat(FragmentManager manager, int viewId) {
        this.mManager = manager;
        this.mContainerViewId = viewId;
        mStack.clear();
        mFragments.clear();
    }

    @Deprecated
    public void switchFragment(Fragment target, int way) {
        if (way == Add) {
            addFragment(target);
        } else if (way == Replace) {
            replaceFragment(target);
        }
    }

    public void switchFragment(Fragment target) {
        switchFragment(target, Replace);
    }

    public void addFragment(Fragment target) {
        mWay = Add;

        // Removes a current fragment that reports itself pre-finished before the new one is
        // pushed, so it is not left under the target.
        popCurrentIfPreFinished();

        pushOntoStack(target);

        pushAnim(mCurrent, target);
        add(target);
    }

    public void replaceFragment(Fragment target) {
        mWay = Replace;

        pushOntoStack(target);

        pushAnim(mCurrent, target);
        replace(target);
    }

    /**
     * The current BaseFragment gets the event first; non-BaseFragment content returns false. In
     * Add mode an unhandled back pops the tag and points mCurrent at the fragment below, still
     * returning false. The FragmentManager back stack is popped here only when the tag stack
     * empties.
     */
    public boolean onInterruptBackPressed() {
        boolean handled = false;
        if (mCurrent != null && mCurrent instanceof BaseFragment) {
            handled = ((BaseFragment) mCurrent).onInterruptBackPressed();
            if (mWay == Add) {
                if (!handled) {
                    Fragment before = mFragments.get(mStack.pop());
                    Fragment next = null;
                    if (mStack.isEmpty()) {
                        /* 退栈之前要弹出事务栈中的保存的状态 */
                        mManager.popBackStackImmediate();
                    } else {
                        next = mFragments.get(mStack.peek());
                    }
                    mCurrent = next;

                    popAnim(before, next);

                }
            } else {
                // If a tag remains, replaceFragment brings that fragment back. Its tag is already
                // on top, so pushOntoStack finds position 1 and pushes nothing, and the press
                // counts as handled.
                if (!handled) {
                    Fragment before = mFragments.get(mStack.pop());
                    if (!mStack.isEmpty()) {
                        handled = true;
                        Fragment next = mFragments.get(mStack.peek());
                        replaceFragment(next);
                    }
                }
            }
        }
        return handled;
    }

    private void add(Fragment target) {
        String tag = target.getClass().getSimpleName();
        // A fragment already registered under this tag is reused, and target itself is then not
        // added.
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = target;
        }
        FragmentTransaction ft = mManager.beginTransaction();
        if (mCurrent != null) {
            ft = ft.hide(mCurrent);
        }
        if (fragment.isAdded()) {
            ft.show(fragment).commit();
        } else {
            ft.add(mContainerViewId, fragment, tag)
                    .addToBackStack(tag).commit();
        }
        mCurrent = fragment;
    }

    private void replace(Fragment target) {
        String tag = target.getClass().getSimpleName();
        FragmentTransaction ft = mManager.beginTransaction();
        ft.replace(mContainerViewId, target, tag)
                .commit();
        mCurrent = target;
    }

    private void popCurrentIfPreFinished() {
        if (isInstanceOf(mCurrent)) {
            if (((BaseFragment) mCurrent).isPreFinished()) {
                if (mWay == Add) {
                    mManager.popBackStackImmediate();
                }
                mStack.pop();
                Fragment next = null;
                if (!mStack.isEmpty()) {
                    next = mFragments.get(mStack.peek());
                }
                mCurrent = next;
            }
        }
    }

    private void pushOntoStack(Fragment target) {
        if (target != null) {
            String tag = target.getClass().getSimpleName();
            if (mWay == Add) {
                /*Push tag onto Add stack*/
                mStack.push(tag);
            } else {
                /*Push tag onto Replace stack*/
                int position = mStack.search(tag);
                if (position == -1) {
                    /*tag not exsit in stack then push it*/
                    mStack.push(tag);
                } else {
                    /*remove header to findout tag*/
                    while (position > 1) {
                        mStack.pop();
                        position = mStack.search(tag);
                    }
                }
            }
            /*Remember the fragment for its tag*/
            mFragments.put(tag, target);
        }
    }

    private void pushAnim(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment == null && isInstanceOf(toFragment)) {
            ((BaseFragment) toFragment).setHomePage(true);
        }
        if (mWay == Add) {
            setAnimStackTop(false, fromFragment, toFragment);
        } else {
            // pushOntoStack has already run, so if the outgoing tag was popped the move went back
            // down the stack. Both fragments are then flagged stack-top, which AnimFragment turns
            // into RIGHT or UP.
            if (fromFragment != null && mStack.search(fromFragment.getClass().getSimpleName()) == -1) {
                setAnimStackTop(true, fromFragment, toFragment);
            } else {
                setAnimStackTop(false, fromFragment, toFragment);
            }
        }
    }

    /**
     * Only Add mode flags a pop here; a Replace-mode pop goes through replaceFragment, whose
     * pushAnim sets the flags.
     */
    private void popAnim(Fragment fromFragment, Fragment toFragment) {
        if (mWay == Add) {
            setAnimStackTop(true, fromFragment, toFragment);
        }
    }

    private void setAnimStackTop(boolean animStackTop, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            if (isInstanceOf(fragment)) {
                ((BaseFragment) fragment).setAnimStackTop(animStackTop);
            }
        }
    }

    private boolean isInstanceOf(Fragment fragment) {
        return fragment != null && fragment instanceof BaseFragment;
    }

}
