package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets file type 2, reapplies the selection and then shows the sort popup again.
 */
class VectorMediaClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	VectorMediaClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.groupBy = 2;
		stats.refreshView();
        // Depends on stats.sortPopup already being set by a filter panel click.
        stats.sortPopup.showDelayed();
	}
    
}
