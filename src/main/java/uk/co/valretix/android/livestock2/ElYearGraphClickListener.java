package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the extended-licence year graph and then closes the chart popup.
 */
class ElYearGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ElYearGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showElsYearGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
