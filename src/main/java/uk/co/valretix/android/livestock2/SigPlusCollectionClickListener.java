package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets collection 3, reapplies the selection and then closes the collection popup.
 */
class SigPlusCollectionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SigPlusCollectionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 3;
		stats.refreshView();
		// Needs stats.collectionPopup to have been set by CollectionPanelClickListener.
		stats.collectionPopup.dismissDelayed();
	}
    
}
