/*
 * Supplies a guide Component built from the same view_guide_fab layout, anchor 2 and fit position
 * 48 as FabComponent; it differs only in its x offset of -20, with y offset -5.
 */
package com.bc.conmo.weigh.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.blog.www.guide.Component;

public class SimpleComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Reuses view_guide_fab, as FabComponent does, with other offsets.
		return inflater.inflate(R.layout.view_guide_fab, null);
	}

	@Override
	public int getAnchor() {
		return 2;
	}

	@Override
	public int getFitPosition() {
		return 48;
	}

	@Override
	public int getXOffset() {
		return -20;
	}

	@Override
	public int getYOffset() {
		return -5;
	}

}
