/*
 * Base of the app's screens hosted by a BaseFragmentActivity. onCreateView inflates the layout
 * named by getContentLayoutId, then runs findViews, initToolbar and init in that order, so init
 * can use the views found before it. Back presses reach onBackPressed first; returning true keeps
 * the host from handling them.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.BaseFragmentActivity;
import com.bc.conmo.weigh.utils.AppUtils;

public abstract class BaseFragment<A extends BaseFragmentActivity> extends Fragment {

    protected A mActivity;
    /**
     * The same preferences file the activities use.
     */
    protected SharedPreferences mAppSharedPref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses add their own menu items without asking for them.
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mActivity = (A) getActivity();
        mAppSharedPref = mActivity.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        View v = inflater.inflate(getContentLayoutId(), container, false);
        findViews(v);
        initToolbar(v);
        init(v);
        return v;
    }

    @LayoutRes
    protected abstract int getContentLayoutId();

    protected abstract void findViews(View v);

    protected abstract void initToolbar(View v);

    protected void init(View v) {
    }

    /**
     * @return true when this fragment consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void setSupportActionBar(Toolbar toolbar) {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    protected int dp2px(int dp) {
        return Math.round(AppUtils.dp2px(getContext(), dp));
    }

    protected int getColorPrimary() {
        return AppUtils.getColorPrimary(getContext());
    }

    /**
     * Height in px of the theme's action bar, 0 when the theme has none.
     */
    protected int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    protected void toastMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
