/*
 * Full-size overlay that shows a tinted backing view and hides itself on any touch. init adds one
 * child View that fills the frame, and setBackColor sets its colour and alpha. toggleOn and
 * toggleOff switch visibility, and isOn counts only VISIBLE as on, so GONE also reads as off.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScaleHelpView extends FrameLayout {

    private View mBack;

    public ScaleHelpView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleHelpView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mBack = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBack.setLayoutParams(params);

        addView(mBack);
    }

    public void setBackColor(int color, float alpha) {
        mBack.setBackgroundColor(color);
        // setAlpha here applies to the backing view, not to the frame itself.
        mBack.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the frame and hides it; INVISIBLE keeps its layout
        // space.
        toggleOff();
        return true;
    }

    public void toggleOn() {
        if (!isOn()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void toggleOff() {
        if (isOn()) {
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean isOn() {
        return getVisibility() == View.VISIBLE;
    }
}
