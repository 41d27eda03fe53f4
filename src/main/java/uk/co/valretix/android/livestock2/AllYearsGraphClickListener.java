package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the all-years graph and then closes the chart popup.
 */
class AllYearsGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	AllYearsGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showAllYearsGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
