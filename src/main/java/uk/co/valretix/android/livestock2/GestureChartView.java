package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Chart view that hands every touch to its gesture detector and always consumes it, so parent
 * views never receive the events.
 */
public class GestureChartView extends LivestockChartView {
    private Context context;
    private GestureDetector gestureDetector;

    public GestureChartView(Context context, GestureDetector.SimpleOnGestureListener gestureListener) {
        super(context);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context,gestureListener);
    }

    public GestureChartView(Context context, float[] values, float[] values2, float[] values3, String title, String[] hLabels, int vLabelCount, GestureDetector.SimpleOnGestureListener gestureListener) {
        // Uses zero padding, style 0 and empty axis titles.
        this(context, 0f, 0, values, values2, values3, title, hLabels, vLabelCount, "", "", gestureListener);
    }

    public GestureChartView(Context context, float[] values, float[] values2, float[] values3, String title, String[] hLabels, int vLabelCount, String hAxisTitle, String vAxisTitle, GestureDetector.SimpleOnGestureListener gestureListener) {
        this(context, 0f, 0, values, values2, values3, title, hLabels, vLabelCount, hAxisTitle, vAxisTitle, gestureListener);
    }

    public GestureChartView(Context context, float padding, int style, float[] values, float[] values2, float[] values3, String title, String[] hLabels, int vLabelCount, String hAxisTitle, String vAxisTitle, GestureDetector.SimpleOnGestureListener gestureListener) {
        super(context, padding, style, values, values2, values3, title, hLabels, vLabelCount, hAxisTitle, vAxisTitle);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context,gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returns true even when no gesture matched, so the down event is consumed and later moves
        // keep arriving here.
        return true;
    }
}
