package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets period filter 0, reapplies the selection and then closes the period popup.
 */
class AllTimePeriodClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	AllTimePeriodClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.filterMode = 0;
		stats.refreshView();
        // Needs stats.periodPopup to have been set by PeriodPanelClickListener.
        stats.periodPopup.dismissDelayed();
	}
    
}
