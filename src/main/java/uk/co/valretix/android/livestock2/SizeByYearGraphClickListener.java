package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the size-by-year graph and then closes the chart popup.
 */
class SizeByYearGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SizeByYearGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showSizeByYearGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
