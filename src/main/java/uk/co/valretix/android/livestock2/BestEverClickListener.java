package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the best-ever report and then closes the listing popup.
 */
class BestEverClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	BestEverClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showRoyaltiesReport();
        stats.listingPopup.dismissDelayed();
    }
    
}
