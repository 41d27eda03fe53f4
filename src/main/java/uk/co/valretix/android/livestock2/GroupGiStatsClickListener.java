package uk.co.valretix.android.livestock2;

import android.view.View;

class GroupGiStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	GroupGiStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows group Gi stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showGroupGiStats();
		stats.statsPopup.dismiss();
	}
}
