package uk.co.valretix.android.livestock2;

import android.view.View;

class TodayGraphClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	TodayGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows today's graph and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showTodayGraph();
		stats.chartPopup.dismiss();
	}
}
