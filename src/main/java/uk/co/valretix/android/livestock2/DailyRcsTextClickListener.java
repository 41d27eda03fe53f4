package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the daily redeemed credits and then closes the listing popup.
 */
class DailyRcsTextClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	DailyRcsTextClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 0 );
        stats.listingPopup.dismissDelayed();
    }
    
}
