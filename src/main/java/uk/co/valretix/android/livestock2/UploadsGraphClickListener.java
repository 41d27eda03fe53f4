package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the uploads graph first and then closes stats.chartPopup, which must already be set.
 */
class UploadsGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	UploadsGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
    	stats.showUploadsGraph();
    	stats.chartPopup.dismissDelayed();
	}

}
