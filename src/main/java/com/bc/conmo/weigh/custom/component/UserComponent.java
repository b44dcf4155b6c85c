/*
 * Supplies a guide Component that inflates view_guide_user and reports constant placement values:
 * anchor 1, fit position 32, x offset -10 and y offset 24; no other component here uses anchor 1
 * or fit 32.
 */
package com.bc.conmo.weigh.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.blog.www.guide.Component;

public class UserComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflating with no parent leaves the root's layout params unapplied.
		return inflater.inflate(R.layout.view_guide_user, null);
	}

	@Override
	public int getAnchor() {
		return 1;
	}

	@Override
	public int getFitPosition() {
		return 32;
	}

	@Override
	public int getXOffset() {
		return -10;
	}

	@Override
	public int getYOffset() {
		return 24;
	}

}
