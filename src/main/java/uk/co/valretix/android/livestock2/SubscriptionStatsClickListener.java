package uk.co.valretix.android.livestock2;

import android.view.View;

class SubscriptionStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	SubscriptionStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows subscription stats, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showSubscriptionStats();
		stats.statsPopup.dismiss();
	}
}
