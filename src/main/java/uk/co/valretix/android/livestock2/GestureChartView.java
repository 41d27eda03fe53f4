/*
 * Chart view that hands every touch to a GestureDetector built from the caller's listener, so
 * taps, scrolls and flings on the chart reach that listener. Each constructor builds the detector
 * from the same context it passes to LivestockChartView, and the shorter chart constructors
 * delegate to the full one with highlight value 0f and index 0.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureChartView extends LivestockChartView {
    private Context context;
    private GestureDetector gestureDetector;

    public GestureChartView(Context context, GestureDetector.SimpleOnGestureListener gestureListener) {
        super(context);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context,gestureListener);
    }

    public GestureChartView(Context context, float[] primary, float[] secondary, float[] tertiary, String title, String[] groups, int chartType, GestureDetector.SimpleOnGestureListener gestureListener) {
        // Uses no highlight and empty legend labels.
        this(context, 0f, 0, primary, secondary, tertiary, title, groups, chartType, "", "", gestureListener);
    }

    /**
     * Same as the full constructor with no highlight, but the caller supplies the two legend
     * labels.
     */
    public GestureChartView(Context context, float[] primary, float[] secondary, float[] tertiary, String title, String[] groups, int chartType, String secondLabel, String firstLabel, GestureDetector.SimpleOnGestureListener gestureListener) {
        this(context, 0f, 0, primary, secondary, tertiary, title, groups, chartType, secondLabel, firstLabel, gestureListener);
    }

    public GestureChartView(Context context, float highlightValue, int highlightIndex, float[] primary, float[] secondary, float[] tertiary, String title, String[] groups, int chartType, String secondLabel, String firstLabel, GestureDetector.SimpleOnGestureListener gestureListener) {
        super(context, highlightValue, highlightIndex, primary, secondary, tertiary, title, groups, chartType, secondLabel, firstLabel);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context,gestureListener);
    }

    /**
     * Returns true for every event, ACTION_DOWN included, so the view keeps receiving the rest of
     * each gesture and the detector sees whole sequences. The detector's own result is ignored and
     * LivestockChartView's onTouchEvent is never called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
