package uk.co.valretix.android.livestock2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the popup when a touch lands outside it; every other touch goes on to the popup.
 */
class PopupOutsideTouchListener implements View.OnTouchListener {
    final BasePopup popup;
    PopupOutsideTouchListener(BasePopup aPopup) {
        popup=aPopup;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
