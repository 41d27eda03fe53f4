package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the year graph and then closes the chart popup.
 */
class YearGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	YearGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showYearGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
