package com.bc.conmo.weigh.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Row container of ItemRemoveAdapter's items (the content and its delete view).
 */
public class SwipeItemView extends FrameLayout {

    public SwipeItemView(Context context) {
        super(context);
    }
}
