package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the month graph and then closes the chart popup.
 */
class MonthGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MonthGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showMonthGraph2();
        stats.chartPopup.dismissDelayed();
    }
    
}
