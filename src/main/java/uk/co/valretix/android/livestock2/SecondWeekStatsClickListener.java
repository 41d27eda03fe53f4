package uk.co.valretix.android.livestock2;

import android.view.View;

class SecondWeekStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	SecondWeekStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows second week stats, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showSecondWeekStats();
		stats.statsPopup.dismiss();
	}
}
