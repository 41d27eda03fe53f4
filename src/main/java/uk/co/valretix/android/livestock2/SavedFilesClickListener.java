package uk.co.valretix.android.livestock2;

import android.view.View;

class SavedFilesClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	SavedFilesClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Loads saved files; this closes chartPopup, not statsPopup.
	 */
	@Override
	public void onClick(View view) {
		stats.loadSavedFiles();
		stats.chartPopup.dismiss();
	}
}
