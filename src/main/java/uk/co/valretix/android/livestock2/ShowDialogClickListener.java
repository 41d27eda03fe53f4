package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Opens the dialog with id 1 through the activity's showDialog.
 */
class ShowDialogClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ShowDialogClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.showDialog(1);
	}
    
}
