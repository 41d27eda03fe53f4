package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the averages and then closes the listing popup.
 */
class AverageClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	AverageClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showAverages();
        stats.listingPopup.dismissDelayed();
    }
    
}
