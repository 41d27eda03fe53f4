package uk.co.valretix.android.livestock2;

/**
 * Closes the popup window of the given BasePopup when run.
 */
class DismissDialogRunnable implements Runnable {
    final BasePopup mAdapter;
    DismissDialogRunnable(BasePopup adapter) {
        mAdapter=adapter;
    }
    @Override
    public void run() {
        mAdapter.popupWindow.dismiss();
    }
}
