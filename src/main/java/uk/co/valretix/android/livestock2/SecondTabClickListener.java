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
		stats.selectMenuOption( 1 );
        // Needs stats.menuPopup to have been set beforehand.
        stats.menuPopup.showDelayed();
    }
    
}
