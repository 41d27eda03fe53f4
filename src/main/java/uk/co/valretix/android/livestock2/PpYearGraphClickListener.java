package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the partner-program year graph and then closes the chart popup.
 */
class PpYearGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PpYearGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showYearPeriodGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
