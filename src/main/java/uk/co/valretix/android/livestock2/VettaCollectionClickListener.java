package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets collection 4, reapplies the selection and then closes the collection popup.
 */
class VettaCollectionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	VettaCollectionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 4;
		stats.refreshView();
		// Needs stats.collectionPopup to have been set by CollectionPanelClickListener.
		stats.collectionPopup.dismissDelayed();
	}
    
}
