/*
 * Supplies a guide Component that inflates view_guide_record and reports constant placement
 * values: anchor 4, fit position 48, x offset -24 and y offset 6, with nothing computed at run
 * time.
 */
package com.bc.conmo.weigh.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.blog.www.guide.Component;

public class RecordComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// A null parent drops the root's layout params.
		return inflater.inflate(R.layout.view_guide_record, null);
	}

	@Override
	public int getAnchor() {
		return 4;
	}

	@Override
	public int getFitPosition() {
		return 48;
	}

	@Override
	public int getXOffset() {
		return -24;
	}

	@Override
	public int getYOffset() {
		return 6;
	}

}
