/*
 * Hosts a single fragment container on top of the data activity and switches fragments inside it.
 * replaceNewFragment reuses a fragment already registered under the tag: it hides the current one
 * and then either shows the reused fragment or replaces the container with the new one.
 * replaceFragment always replaces. Both fade when isAnim is set. Back presses go first to the
 * shown BaseFragment, which may consume them.
 */
package com.bc.conmo.weigh.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.norrilor.lib.log.Logger;

/**
 * 管理Fragment
 */

public abstract class BaseFragmentActivity extends BaseDataActivity {

	protected FragmentManager mFragmentManager;
	/**
	 * Read at each transaction, so changing it affects only later switches.
	 */
	protected boolean isAnim = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any switch, because every transaction targets R.id.fragment_container in
		// this layout.
		setContentView(R.layout.activity_common_container);
		mFragmentManager = getSupportFragmentManager();
	}

	/**
	 * 推入
	 *
	 * @param to  即将要弹出的fragment
	 * @param tag 将要弹出fragment的tag
	 *            显示to，隐藏from
	 */
	public void replaceNewFragment(Fragment to, String tag) {
		newFragment(to, tag);
	}

	/**
	 * 新增切换
	 *
	 * @param to  即将要显示的fragment
	 * @param tag 显示fragment的tag
	 *            显示to, 隐藏from
	 */
	private void newFragment(Fragment to, String tag) {
		Fragment from = mFragmentManager.findFragmentById(R.id.fragment_container);
		Fragment toShow = mFragmentManager.findFragmentByTag(tag);
		// The fragment for this tag is already the one shown, so no transaction is started.
		if (from != null && from == toShow) {
			return;
		}
		// No fragment has this tag yet, so the passed instance is used; otherwise the passed
		// instance is ignored in favour of the one already added.
		if (toShow == null) {
			toShow = to;
		}
		Logger.i("from: " + from + ", to: " + toShow + ", tag=" + tag);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		switchContent(ft, from, toShow, tag);
	}

	private void switchContent(FragmentTransaction ft, Fragment from, Fragment to, String tag) {
		if (isAnim)
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (from != null)
			ft.hide(from);
		// A fragment added earlier was only hidden by a previous switch, so showing it again keeps
		// its state.
		if (!to.isAdded()) {
			// 先判断是否被add过
			ft.replace(R.id.fragment_container, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			ft.show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	/**
	 * 替换切换
	 *
	 * @param to  要替换的fragment
	 * @param tag 显示fragment的tag
	 */
	void replaceFragment(Fragment to, String tag) {
		Fragment from = mFragmentManager.findFragmentById(R.id.fragment_container);
		Logger.i("from: " + from + ", to: " + to + ", tag=" + tag);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (isAnim)
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (from != null) ft.hide(from);
		ft.replace(R.id.fragment_container, to, tag).commit();
	}

	@Override
	public void onBackPressed() {
		// 如果被回退的fragment是BaseFragment中的其中一个时，由它自己来处理
		Fragment bf = mFragmentManager.findFragmentById(R.id.fragment_container);
		// The parent's back handling runs unless the shown fragment is a BaseFragment whose
		// onBackPressed returns true.
		if (!(bf instanceof BaseFragment) || !((BaseFragment) bf).onBackPressed())
			super.onBackPressed();
	}
}
