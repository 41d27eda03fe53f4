package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the monthly redeemed credits and then closes the listing popup.
 */
class MonthlyRcsTextClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MonthlyRcsTextClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 1 );
        stats.listingPopup.dismissDelayed();
    }
    
}
