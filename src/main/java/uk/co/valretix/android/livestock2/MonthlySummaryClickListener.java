package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the monthly summary and then closes the listing popup.
 */
class MonthlySummaryClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MonthlySummaryClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showMonthlySummary();
        stats.listingPopup.dismissDelayed();
    }
    
}
