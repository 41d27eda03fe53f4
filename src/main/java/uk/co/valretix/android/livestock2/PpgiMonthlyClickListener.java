package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the monthly PP and GI report and then closes the listing popup.
 */
class PpgiMonthlyClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PpgiMonthlyClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showPpgiReport();
        stats.listingPopup.dismissDelayed();
    }
    
}
