package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the extended-licence month graph and then closes the chart popup.
 */
class ElMonthGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ElMonthGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showElsMonthGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
