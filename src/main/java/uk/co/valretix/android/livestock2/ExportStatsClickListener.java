/*
 * Click handler that passes every click straight to exportStats on the LiveStockExportStats
 * instance given at construction.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class ExportStatsClickListener implements View.OnClickListener {
	final LiveStockExportStats stats;
	ExportStatsClickListener(LiveStockExportStats stats) {
		this.stats = stats;
	}
	@Override
	public void onClick(View view) {
		stats.exportStats();
	}
}
