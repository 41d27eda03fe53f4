package uk.co.valretix.android.livestock2;

import android.view.View;

class PartnerStatsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	PartnerStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows partner stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showPartnerStats();
		stats.statsPopup.dismiss();
	}
}
