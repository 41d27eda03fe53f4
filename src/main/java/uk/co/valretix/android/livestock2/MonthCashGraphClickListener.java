package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the month cash-sales graph and then closes the chart popup.
 */
class MonthCashGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	MonthCashGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showCashMonthGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
