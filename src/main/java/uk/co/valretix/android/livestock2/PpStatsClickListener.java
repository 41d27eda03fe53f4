package uk.co.valretix.android.livestock2;

import android.view.View;

class PpStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	PpStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows Pp stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showPpStats();
		stats.statsPopup.dismiss();
	}
}
