package uk.co.valretix.android.livestock2;

import android.view.View;

class DeleteLastFzClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	DeleteLastFzClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Deletes the last Fz stats and closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.deleteLastFzStats();
		stats.statsPopup.dismiss();
	}
}
