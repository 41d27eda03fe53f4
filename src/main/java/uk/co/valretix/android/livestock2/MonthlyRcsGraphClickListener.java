package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the monthly redeemed credits chart and then closes the chart popup.
 */
class MonthlyRcsGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MonthlyRcsGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 1 );
        // Needs stats.chartPopup to have been set beforehand.
        stats.chartPopup.dismissDelayed();
    }
    
}
