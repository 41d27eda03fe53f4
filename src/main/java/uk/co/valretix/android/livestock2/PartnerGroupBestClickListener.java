package uk.co.valretix.android.livestock2;

import android.view.View;

class PartnerGroupBestClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	PartnerGroupBestClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
	/**
	 * Shows the partner group best, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showPartnerGroupBest();
		stats.statsPopup.dismiss();
	}
}
