package uk.co.valretix.android.livestock2;

import android.view.View;

class DownloadRcStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	DownloadRcStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Starts the rc stats download, then closes the chart popup.
	 */
	@Override
	public void onClick(View view) {

		stats.downloadRcStatsNow();
		stats.chartPopup.dismiss();
	}
}
