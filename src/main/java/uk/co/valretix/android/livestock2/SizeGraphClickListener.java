package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the sales-by-size graph and then closes the chart popup.
 */
class SizeGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SizeGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showSizeGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
