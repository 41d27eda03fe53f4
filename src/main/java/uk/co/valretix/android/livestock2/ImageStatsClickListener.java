package uk.co.valretix.android.livestock2;

import android.view.View;

class ImageStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	ImageStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows image stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {		
		stats.showImageStats();
		stats.statsPopup.dismiss();
	}
}
