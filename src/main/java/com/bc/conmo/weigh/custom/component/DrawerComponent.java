package com.bc.conmo.weigh.custom.component;

import android.view.LayoutInflater;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.blog.www.guide.Component;

public class DrawerComponent implements Component {

	@Override
	public View getView(LayoutInflater inflater) {
		// Inflated with a null parent, so the layout root's own layout params are not applied.
		return inflater.inflate(R.layout.view_guide_drawer, null);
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
		return 20;
	}

	@Override
	public int getYOffset() {
		return 5;
	}

}
