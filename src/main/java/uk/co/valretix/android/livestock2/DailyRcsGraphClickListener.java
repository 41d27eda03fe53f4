package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the daily redeemed credits chart and then closes the chart popup.
 */
class DailyRcsGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	DailyRcsGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 0 );
        // Needs stats.chartPopup to have been set beforehand.
        stats.chartPopup.dismissDelayed();
    }
    
}
