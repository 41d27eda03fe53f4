package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Runs the menu action first and then reshows stats.chartPopup, which must already be set.
 */
class ActionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ActionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
    	stats.showUploadsGraph();
    	stats.chartPopup.showDelayed();
	}

}
