package uk.co.valretix.android.livestock2;

import android.view.View;

class UpdateStatsDelayedClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	UpdateStatsDelayedClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
	/**
	 * Schedules the delayed update, then dismisses the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.updateStatsDelayed();
		stats.chartPopup.dismiss();
	}
}
