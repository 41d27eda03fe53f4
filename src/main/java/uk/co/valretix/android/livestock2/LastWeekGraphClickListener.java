package uk.co.valretix.android.livestock2;

import android.view.View;

class LastWeekGraphClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	LastWeekGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows the last week graph and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showLastWeekGraph();
		stats.chartPopup.dismiss();
	}
}
