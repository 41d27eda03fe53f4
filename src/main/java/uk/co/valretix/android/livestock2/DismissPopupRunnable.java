/*
 * Closes the held popup's window when run, so a dismissal can be queued for later.
 */
package uk.co.valretix.android.livestock2;

class DismissPopupRunnable implements Runnable {
    final BasePopup popup;
    DismissPopupRunnable(BasePopup aPopup) {
        popup=aPopup;
    }
    @Override
    public void run() {
        popup.popupWindow.dismiss();
    }
}
