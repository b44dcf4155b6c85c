/*
 * Chart marker that shows the highlighted entry's y value and, when the entry carries a Calendar
 * as its data, that time formatted with a localised pattern. The formatter is built once in the
 * constructor from the app's current locale, and refreshContent updates the text before the base
 * class lays out the marker.
 */
package com.bc.conmo.weigh.view;

import android.content.Context;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.utils.AppLanguage;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyMarkerView extends MarkerView {

    private TextView content;
    private SimpleDateFormat format;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        content = (TextView) findViewById(R.id.content);

        Locale locale = AppLanguage.getCurrentLocale(context.getResources().getConfiguration());
        format = new SimpleDateFormat(getContext().getString(R.string.measure_time_pattern), locale);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Calendar ca = null;
        // Entries without a Calendar still show the value, followed by an empty second line.
        if (e.getData() instanceof Calendar) {
            ca = (Calendar) e.getData();
        }

        StringBuilder sb = new StringBuilder();

        sb.append(e.getY())
                .append("\n")
                .append(ca == null ? "" : format.format(ca.getTime()));

        content.setText(sb.toString());

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width so it is centred horizontally on the
        // highlighted point.
        return new MPPointF(-(getWidth() / 2), 0);
    }
}
