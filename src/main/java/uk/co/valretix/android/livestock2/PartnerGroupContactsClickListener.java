package uk.co.valretix.android.livestock2;

import android.view.View;

class PartnerGroupContactsClickListener implements View.OnClickListener {
	
	final LiveStockStats stats;
	
	PartnerGroupContactsClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
		
	/**
	 * Shows partner group contacts, then closes the stats popup.
	 */
	@Override
	public void onClick(View view) {
		stats.showPartnerGroupContacts();
		stats.statsPopup.dismiss();
	}
}
