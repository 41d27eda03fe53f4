package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the daily PP and GI report and then closes the listing popup.
 */
class PpgiDailyClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PpgiDailyClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showPpgiDailyReport();
        stats.listingPopup.dismissDelayed();
    }
    
}
