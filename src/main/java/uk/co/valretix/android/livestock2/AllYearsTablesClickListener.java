package uk.co.valretix.android.livestock2;

import android.view.View;

class AllYearsTablesClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	AllYearsTablesClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Argument 1 selects the all-years tables, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showYearTables(1);	
		stats.statsPopup.dismiss();
	}
}
