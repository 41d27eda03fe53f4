package uk.co.valretix.android.livestock2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the popup when a touch lands outside it; every other touch goes on to the popup.
 */
class DialogOutsideTouchListener implements View.OnTouchListener {
    final BasePopup mAdapter;
    DialogOutsideTouchListener(BasePopup adapter) {
        mAdapter=adapter;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            mAdapter.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
