package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the year cash-sales graph and then closes the chart popup.
 */
class YearCashGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	YearCashGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showCashYearGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
