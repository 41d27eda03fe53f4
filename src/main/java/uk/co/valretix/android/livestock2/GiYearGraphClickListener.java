package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the G.I. year graphs and then closes the chart popup.
 */
class GiYearGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	GiYearGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showGiYearGraphs();
        stats.chartPopup.dismissDelayed();
    }
    
}
