package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the text stats and then closes the listing popup.
 */
class DownloadsTextClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	DownloadsTextClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showTextStats();
        stats.listingPopup.dismissDelayed();
    }
    
}
