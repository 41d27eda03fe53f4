/*
 * ScrollView that offers each touch to a GestureDetector first and scrolls normally only when the
 * detector does not consume the event.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureScrollView extends ScrollView {
    private Context context;
    private GestureDetector gestureDetector;

    public GestureScrollView(Context context, GestureDetector.SimpleOnGestureListener gestureListener) {
        super(context);
        this.context = context;
        this.gestureDetector = new GestureDetector(this.context,gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean detected = gestureDetector.onTouchEvent(event);
        // If a listener callback returned true the event stops here; otherwise ScrollView handles
        // it, so unclaimed gestures still scroll.
        return detected? detected : super.onTouchEvent(event);
    }
}
