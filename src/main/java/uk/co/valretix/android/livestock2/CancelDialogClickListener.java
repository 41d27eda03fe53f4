/*
 * Cancels the dialog whose button was pressed, whatever the button id.
 */
package uk.co.valretix.android.livestock2;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final LiveStockStats stats;
	
	CancelDialogClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int id) {
    	dialog.cancel();
    }
    
}
