package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Shows referrals and admin adjustments and then closes the listing popup.
 */
class ReferralsClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ReferralsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showReferralsReport();
        stats.listingPopup.dismissDelayed();
    }
    
}
