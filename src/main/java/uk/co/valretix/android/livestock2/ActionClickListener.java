package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Runs the menu action first and then reshows stats.menuPopup, which must already be set.
 */
class ActionClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ActionClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
    	stats.runMenuAction();
    	stats.menuPopup.showDelayed();
	}

}
