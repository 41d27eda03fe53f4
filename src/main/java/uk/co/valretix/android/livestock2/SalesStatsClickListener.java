package uk.co.valretix.android.livestock2;

import android.view.View;

class SalesStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	SalesStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows sales stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showSalesStats();
		stats.statsPopup.dismiss();
	}
}
