package uk.co.valretix.android.livestock2;

import android.view.View;

class FirstWeekStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	FirstWeekStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows first week stats, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showFirstWeekStats();
		stats.statsPopup.dismiss();
	}
}
