package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Opens the colour key, the dialog with id 1, through the activity's showDialog.
 */
class ColourKeyClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	ColourKeyClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.showDialog(1);
	}
    
}
