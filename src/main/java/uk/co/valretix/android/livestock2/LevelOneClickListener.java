package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets level 1, reapplies the selection and then reshows the level popup.
 */
class LevelOneClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	LevelOneClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.filterMode = 1;
		stats.refreshView();
        // Needs stats.levelPopup to have been set by LevelPanelClickListener.
        stats.levelPopup.showDelayed();
	}
    
}
