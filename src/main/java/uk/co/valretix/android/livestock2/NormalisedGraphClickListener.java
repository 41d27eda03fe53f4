package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the normalised year graphs and then closes the chart popup.
 */
class NormalisedGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	NormalisedGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showNormalisedYearGraphs();
        stats.chartPopup.dismissDelayed();
    }
    
}
