/*
 * Draws a pie of whole numbers with one label line per value beneath it. initializeData stores the
 * values and names and invalidates the view, so the next onDraw uses them. That draw sizes the pie
 * to leave room for the labels, sweeps each slice clockwise from twelve o'clock in proportion to
 * its share of the total, and writes "name: value" lines under the pie.
 */
package com.lordalix.linkus.svGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie chart of whole numbers, each slice labelled with its name and number below the pie.
 */
public class svPieChart extends View {

    private static final int[] gColors = {Color.rgb(229, 57, 53), Color.rgb(67, 160, 71),
            Color.rgb(30, 136, 229), Color.rgb(251, 140, 0)};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] gValues = {};
    private ArrayList<String> gNames = new ArrayList<>();

    public svPieChart(Context context) {
        super(context);
    }

    public svPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializeData(int[] values, ArrayList<String> names) {
        gValues = values;
        gNames = names;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lTextSize = 14 * getResources().getDisplayMetrics().density;
        // The pie fits the width and the height left after one text line per value plus one. For
        // example, with density 2 (28 px text), three values and a 400x500 view: min(400, 500 -
        // 28*4) = 388.
        float lDiameter = Math.min(getWidth(), getHeight() - lTextSize * (gValues.length + 1));
        int lTotal = 0;
        for (int value : gValues) {
            lTotal += value;
        }
        RectF lBounds = new RectF(0, 0, lDiameter, lDiameter);
        float lStart = -90;
        mPaint.setTextSize(lTextSize);
        for (int i = 0; i < gValues.length; i++) {
            // Colours cycle after four, so a fifth value reuses the first colour.
            mPaint.setColor(gColors[i % gColors.length]);
            // With a total of 0 no slices are drawn, which also avoids dividing by zero, but the
            // labels still are. Values {1, 3} give sweeps of 90 and 270 degrees.
            if (lTotal > 0) {
                float lSweep = 360f * gValues[i] / lTotal;
                canvas.drawArc(lBounds, lStart, lSweep, true, mPaint);
                lStart += lSweep;
            }
            // names needs at least as many entries as values. Label i sits on the baseline at the
            // diameter plus (i+1) text heights.
            canvas.drawText(gNames.get(i) + ": " + gValues[i], 0, lDiameter + lTextSize * (i + 1), mPaint);
        }
    }
}
