package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets file type 1, reapplies the selection and then shows the sort popup again.
 */
class PhotoMediaClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PhotoMediaClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.groupBy = 1;
		stats.refreshView();
        // This needs stats.sortPopup to have been created by FilterPanelClickListener first;
        // otherwise it is null.
        stats.sortPopup.showDelayed();
	}
    
}
