package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets period filter 2, reapplies the selection and then closes the period popup.
 */
class OneMonthPeriodClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	OneMonthPeriodClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.filterMode = 2;
		stats.refreshView();
        // Needs stats.periodPopup to have been set by PeriodPanelClickListener.
        stats.periodPopup.dismissDelayed();
	}
    
}
