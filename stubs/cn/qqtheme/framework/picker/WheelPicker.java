/*
 * Stands in for AndroidPicker (cn.qqtheme.framework), written from this project's callers: the
 * shared part of the pickers. show() opens a dialog at the bottom of the screen with a cancel and
 * a submit button over a line and the picker's wheels (android.widget.NumberPicker). Submit hands
 * the selection on through onSubmit and closes it, cancel only closes it.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class WheelPicker {

    protected final Activity activity;
    protected int textColor = 0xFF0288CE;
    protected int textSize = 16;
    private CharSequence submitText;
    private CharSequence cancelText;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int pressedTextColor = 0xFF0288CE;
    private int topLineColor = 0xFFDDDDDD;
    private int topLineHeight = 1;
    private int dividerColor = 0xFF0288CE;
    private float dividerRatio;
    private int animationStyle;

    public WheelPicker(Activity activity) {
        this.activity = activity;
        submitText = activity.getString(android.R.string.ok);
        cancelText = activity.getString(android.R.string.cancel);
    }

    public void setSubmitText(int textRes) { submitText = activity.getString(textRes); }
    public void setCancelText(int textRes) { cancelText = activity.getString(textRes); }
    public void setSubmitTextColor(int color) { submitTextColor = color; }
    public void setCancelTextColor(int color) { cancelTextColor = color; }
    public void setPressedTextColor(int color) { pressedTextColor = color; }
    public void setTopLineColor(int color) { topLineColor = color; }
    public void setTopLineHeight(int height) { topLineHeight = height; }
    public void setTextColor(int color) { textColor = color; }
    public void setAnimationStyle(int styleRes) { animationStyle = styleRes; }
    public void setDividerColor(int color) { dividerColor = color; }

    /**
     * 0 draws the dividers across the whole wheel, larger ratios shorten them toward the middle.
     */
    public void setDividerRatio(float ratio) { dividerRatio = ratio; }

    /**
     * The wheels show a fixed three rows, so the number of rows around the selection stays.
     */
    public void setOffset(int offset) { }

    /**
     * Builds the wheels, with the current selection.
     */
    protected abstract View makeCenterView();

    /**
     * Hands the wheels' selection to the listener.
     */
    protected abstract void onSubmit();

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(activity);
        TextView cancel = makeButton(cancelText, cancelTextColor);
        TextView submit = makeButton(submitText, submitTextColor);
        header.addView(cancel);
        header.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        header.addView(submit);
        root.addView(header);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight));
        root.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    private TextView makeButton(CharSequence text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedTextColor, color}));
        int padding = dp(12);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * A wheel over the given items that starts at index, followed by an optional label.
     */
    protected android.widget.NumberPicker addWheel(LinearLayout parent, String[] items, int index, String label) {
        final Paint paint = new Paint();
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dp(1));
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The selected row is 48dp high in the middle of the wheel.
                super.dispatchDraw(canvas);
                float inset = getWidth() * dividerRatio / 2f;
                for (float y : new float[]{getHeight() / 2f - dp(24), getHeight() / 2f + dp(24)}) {
                    canvas.drawLine(inset, y, getWidth() - inset, y, paint);
                }
            }
        };
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // Below API 29 the wheels keep the platform's own text color, text size and selection
        // dividers, and textColor and textSize reach only the label, so the dividerColor lines are
        // drawn over the platform dividers there; the library's wheels take these settings on
        // every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setSelectionDividerHeight(0);
            wheel.setTextColor(textColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        fill(wheel, items, index);
        parent.addView(wheel);
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(activity);
            text.setText(label);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            text.setPadding(dp(4), 0, dp(8), 0);
            parent.addView(text);
        }
        return wheel;
    }

    protected static void fill(android.widget.NumberPicker wheel, String[] items, int index) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setValue(Math.max(0, Math.min(index, items.length - 1)));
    }

    protected LinearLayout makeRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    private int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
