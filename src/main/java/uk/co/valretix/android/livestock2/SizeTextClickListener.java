package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows the sales by size as text and then closes the listing popup.
 */
class SizeTextClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SizeTextClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showSizeStats();
        stats.listingPopup.dismissDelayed();
    }
    
}
