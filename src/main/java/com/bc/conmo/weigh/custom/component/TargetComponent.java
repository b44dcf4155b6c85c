/*
 * Supplies a guide Component that inflates view_guide_target and reports constant placement
 * values: anchor 4, fit position 16, x offset -48 and y offset 6, the largest horizontal shift
 * among these components.
 */
package com.bc.conmo.weigh.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.blog.www.guide.Component;

public class TargetComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflating with no parent leaves the root's layout params unapplied.
		return inflater.inflate(R.layout.view_guide_target, null);
	}

	@Override
	public int getAnchor() {
		return 4;
	}

	@Override
	public int getFitPosition() {
		return 16;
	}

	@Override
	public int getXOffset() {
		return -48;
	}

	@Override
	public int getYOffset() {
		return 6;
	}

}
