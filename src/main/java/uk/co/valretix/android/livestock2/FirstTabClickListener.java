package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Selects menu option 0 and then reshows the menu popup.
 */
class FirstTabClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	FirstTabClickListener(LiveStockStats aStats) {
		stats = aStats;
	}

    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 0 );
        // Needs stats.chartPopup to have been set beforehand.
        stats.chartPopup.showDelayed();
    }
    
}
