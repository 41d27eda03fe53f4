package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the year graph of downloads by file age and then closes the chart popup.
 */
class YearByAgeGraphClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	YearByAgeGraphClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showDownloadAgeGraph();
        stats.chartPopup.dismissDelayed();
    }
    
}
