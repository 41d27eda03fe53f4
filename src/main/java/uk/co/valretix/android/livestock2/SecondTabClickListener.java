package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Selects menu option 1 and then reshows the menu popup.
 */
class SecondTabClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	SecondTabClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.showStatsChart( 1 );
        // Needs stats.chartPopup to have been set beforehand.
        stats.chartPopup.showDelayed();
    }
    
}
