package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets level 0, reapplies the selection and then reshows the level popup.
 */
class LevelZeroClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	LevelZeroClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.filterMode = 0;
		stats.refreshView();
        // Needs stats.levelPopup to have been set by LevelPanelClickListener.
        stats.levelPopup.showDelayed();
	}
    
}
