package uk.co.valretix.android.livestock2;

import android.view.View;

class MonthKeywordsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	MonthKeywordsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Draws the month keywords chart, then closes the chart popup.
	 */
	@Override
	public void onClick(View view) {

		stats.chartMonthKeywords();
		stats.chartPopup.dismiss();
	}
}
