package uk.co.valretix.android.livestock2;

import android.view.View;

class DeleteTodaysStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	DeleteTodaysStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Deletes today's stats, then closes the chart popup; chartPopup must exist.
	 */
	@Override
	public void onClick(View view) {

		stats.deleteTodaysStats();
		stats.chartPopup.dismiss();		// close chart menu
	}
}
