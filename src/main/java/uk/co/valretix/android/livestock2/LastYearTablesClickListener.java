package uk.co.valretix.android.livestock2;

import android.view.View;

class LastYearTablesClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	LastYearTablesClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Argument 0 selects the last-year tables; closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showYearTables(0);
		stats.statsPopup.dismiss();
	}
}
