package uk.co.valretix.android.livestock2;

import android.view.View;

class FindsByMonthClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	FindsByMonthClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Draws the finds-by-month chart and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.chartFindsByMonth();
		stats.chartPopup.dismiss();
	}
}
