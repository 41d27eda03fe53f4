package uk.co.valretix.android.livestock2;

import android.view.View;

class UpdateStatsNowClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	UpdateStatsNowClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
	/**
	 * Runs the update first, then dismisses the popup. chartPopup must already exist.
	 */
	@Override
	public void onClick(View v) {
		stats.updateStatsNow();
		stats.chartPopup.dismiss();		// close chart menu
	}
}
