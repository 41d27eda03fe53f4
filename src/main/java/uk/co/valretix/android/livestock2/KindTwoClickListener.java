package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets group mode 2, reapplies the selection and then reshows the group popup.
 */
class KindTwoClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	KindTwoClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 2;
		stats.refreshView();
		// Needs stats.groupPopup to have been set by GroupPanelClickListener.
		stats.groupPopup.showDelayed();
	}
    
}
