package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets group mode 0, reapplies the selection and then reshows the group popup.
 */
class KindZeroClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	KindZeroClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 0;
		stats.refreshView();
		// Needs stats.groupPopup to have been set by GroupPanelClickListener.
		stats.groupPopup.showDelayed();
	}
    
}
