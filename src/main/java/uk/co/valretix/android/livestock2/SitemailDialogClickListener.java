/*
 * Dialog button listener for the sitemail screen: any button removes dialog 3, so it is rebuilt
 * from scratch when next shown.
 */
package uk.co.valretix.android.livestock2;

import android.content.DialogInterface;

class SitemailDialogClickListener implements DialogInterface.OnClickListener {
	
	final LiveStockSitemail sitemail;
	
	SitemailDialogClickListener(LiveStockSitemail aSitemail) {
		sitemail = aSitemail;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		sitemail.removeDialog(3);
	}
}
