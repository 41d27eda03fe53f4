package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the partner-program month graph and then closes the chart popup.
 */
class PpMonthGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PpMonthGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showMonthPeriodGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
