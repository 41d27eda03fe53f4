package uk.co.valretix.android.livestock2;

import android.view.View;

class RedrawChartClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	RedrawChartClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Redraws the chart and closes the chart popup.
	 */
	@Override
	public void onClick(View view) {
		stats.redrawChart();
		stats.chartPopup.dismiss();
	}
}
