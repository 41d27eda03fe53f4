package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets collection 2, reapplies the selection and then closes the collection popup.
 */
class MainCollectionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MainCollectionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.collectionType = 2;
		stats.refreshView();
		// Needs stats.collectionPopup to have been set by CollectionPanelClickListener.
		stats.collectionPopup.dismissDelayed();
	}
    
}
