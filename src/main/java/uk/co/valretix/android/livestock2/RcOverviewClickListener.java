package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the redeemed-credit overview and then closes the listing popup.
 */
class RcOverviewClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	RcOverviewClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showSummaryTables();
        stats.listingPopup.dismissDelayed();
    }
    
}
