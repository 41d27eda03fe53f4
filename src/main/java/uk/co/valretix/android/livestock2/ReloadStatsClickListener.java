/*
 * A click listener tied at construction to one LiveStockStats screen; it never reads the clicked
 * view.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Hands the click straight to stats.reload.
 */
class ReloadStatsClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ReloadStatsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

	@Override
	public void onClick(View v)
    {
    	stats.reload();
    }
    
}
