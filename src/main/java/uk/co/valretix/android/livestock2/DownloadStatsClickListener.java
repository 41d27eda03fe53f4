package uk.co.valretix.android.livestock2;

import android.view.View;

class DownloadStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	DownloadStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Starts the stats download and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {

		stats.downloadStatsNow();
		stats.chartPopup.dismiss();
	}
}
