package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the month's best sellers and then closes the listing popup.
 */
class BestSellersClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	BestSellersClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showBestSellers();
        stats.listingPopup.dismissDelayed();
    }
    
}
