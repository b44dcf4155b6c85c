/*
 * Stands in for AndroidPicker (cn.qqtheme.framework), written from this project's callers: a
 * one-wheel picker over a range of numbers. An int range offers Integers, a range with a step
 * offers Doubles rounded to the step's decimals. The selection starts at the number nearest to
 * the selected item.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends WheelPicker {

    private final List<Number> items = new ArrayList<>();
    private double selectedItem;
    private String label;
    private OnNumberPickListener onNumberPickListener;
    private android.widget.NumberPicker wheel;

    public NumberPicker(Activity activity) { super(activity); }

    public void setRange(int start, int end) {
        items.clear();
        for (int i = start; i <= end; i++) {
            items.add(i);
        }
    }

    public void setRange(double start, double end, double step) {
        items.clear();
        BigDecimal first = BigDecimal.valueOf(start);
        BigDecimal by = BigDecimal.valueOf(step);
        int count = (int) Math.floor((end - start) / step + 1e-9);
        for (int i = 0; i <= count; i++) {
            items.add(first.add(by.multiply(BigDecimal.valueOf(i))).doubleValue());
        }
    }

    public void setSelectedItem(int item) { selectedItem = item; }
    public void setSelectedItem(double item) { selectedItem = item; }
    public void setLabel(String label) { this.label = label; }
    public void setOnNumberPickListener(OnNumberPickListener listener) { onNumberPickListener = listener; }

    @Override
    protected View makeCenterView() {
        String[] texts = new String[items.size()];
        int index = 0;
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).toString();
            double distance = Math.abs(items.get(i).doubleValue() - selectedItem);
            if (distance < Math.abs(items.get(index).doubleValue() - selectedItem)) {
                index = i;
            }
        }
        LinearLayout row = makeRow();
        wheel = addWheel(row, texts, index, label);
        return row;
    }

    @Override
    protected void onSubmit() {
        if (onNumberPickListener != null && !items.isEmpty()) {
            onNumberPickListener.onNumberPicked(wheel.getValue(), items.get(wheel.getValue()));
        }
    }

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }
}
