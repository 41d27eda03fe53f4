package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets collection 1, reapplies the selection and then closes the collection popup.
 */
class SigCollectionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SigCollectionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 1;
		stats.refreshView();
		// Needs stats.collectionPopup to have been set by CollectionPanelClickListener.
		stats.collectionPopup.dismissDelayed();
	}
    
}
