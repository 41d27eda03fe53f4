package uk.co.valretix.android.livestock2;

import android.view.View;

class LastMonthGraphClickListener implements View.OnClickListener {
	final LiveStockStats stats;
	
	LastMonthGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
	/**
	 * Shows the last month graph and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showLastMonthGraph();
		stats.chartPopup.dismiss();
	}
}
