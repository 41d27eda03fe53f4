package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the best list and then closes the listing popup.
 */
class BestListClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	BestListClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showBestList();
        stats.listingPopup.dismissDelayed();
    }
    
}
