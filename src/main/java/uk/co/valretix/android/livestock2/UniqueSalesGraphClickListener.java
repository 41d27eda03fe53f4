package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the year unique-file-sales graph and then closes the chart popup.
 */
class UniqueSalesGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	UniqueSalesGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showUniqueSalesYearGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
