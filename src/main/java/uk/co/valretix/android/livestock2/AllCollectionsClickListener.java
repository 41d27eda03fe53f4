package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets collection 0, reapplies the selection and then closes the collection popup.
 */
class AllCollectionsClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	AllCollectionsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 0;
		stats.refreshView();
		// Needs stats.collectionPopup to have been set by CollectionPanelClickListener.
		stats.collectionPopup.dismissDelayed();
	}
    
}
