/*
 * Stands in for AndroidPicker (cn.qqtheme.framework), written from this project's callers: a
 * one-wheel picker over a list of texts.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class OptionPicker extends WheelPicker {

    private final String[] items;
    private int selectedIndex;
    private OnOptionPickListener onOptionPickListener;
    private android.widget.NumberPicker wheel;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) { selectedIndex = index; }
    public void setTextSize(int size) { textSize = size; }
    public void setOnOptionPickListener(OnOptionPickListener listener) { onOptionPickListener = listener; }

    @Override
    protected View makeCenterView() {
        LinearLayout row = makeRow();
        wheel = addWheel(row, items, selectedIndex, null);
        return row;
    }

    @Override
    protected void onSubmit() {
        if (onOptionPickListener != null && items.length > 0) {
            onOptionPickListener.onOptionPicked(wheel.getValue(), items[wheel.getValue()]);
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
