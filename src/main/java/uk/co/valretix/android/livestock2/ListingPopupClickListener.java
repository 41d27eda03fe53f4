/*
 * Opens a fresh listing popup each time the anchor view is clicked. A new QuickActionPopup is
 * created for that view and stored in stats.listingPopup. It is filled with all thirteen NavItems
 * in the order option1 to option13, given mode 4 and orientation 1, and shown at the anchor. The
 * NavItems are fixed at construction, and the same instances are added on every click.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class ListingPopupClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	/**
	 * All thirteen options are added unconditionally, unlike the media popup, which filters its
	 * items by upload status.
	 */
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	final NavItem option4;
	final NavItem option5;
	final NavItem option6;
	final NavItem option7;
	final NavItem option8;
	final NavItem option9;
	final NavItem option10;
	final NavItem option11;
	final NavItem option12;
	final NavItem option13;
	
	ListingPopupClickListener(LiveStockStats aStats,
			NavItem aOption1,
			NavItem aOption2,
			NavItem aOption3,
			NavItem aOption4,
			NavItem aOption5,
			NavItem aOption6,
			NavItem aOption7,
			NavItem aOption8,
			NavItem aOption9,
			NavItem aOption10,
			NavItem aOption11,
			NavItem aOption12,
			NavItem aOption13) {
		stats = aStats;
		option1 = aOption1;
		option2 = aOption2;
		option3 = aOption3;
		option4 = aOption4;
		option5 = aOption5;
		option6 = aOption6;
		option7 = aOption7;
		option8 = aOption8;
		option9 = aOption9;
		option10 = aOption10;
		option11 = aOption11;
		option12 = aOption12;
		option13 = aOption13;		
	}
	
    @Override
    public void onClick(View v)
    {
		// Overwrites any earlier popup in stats.listingPopup, so later code reading the field gets
		// the one built for this click.
		stats.listingPopup = new QuickActionPopup(v);
		stats.listingPopup.addItem( option1 );
		stats.listingPopup.addItem( option2 );
		stats.listingPopup.addItem( option3 );
		stats.listingPopup.addItem( option4 );
		stats.listingPopup.addItem( option5 );
		stats.listingPopup.addItem( option6 );
		stats.listingPopup.addItem( option7 );
		stats.listingPopup.addItem( option8 );
		stats.listingPopup.addItem( option9 );
		stats.listingPopup.addItem( option10 );
		stats.listingPopup.addItem( option11 );
		stats.listingPopup.addItem( option12 );
		stats.listingPopup.addItem( option13 );

		// Mode and orientation are set after the items are added and before showAtAnchor, matching the
		// other panel popups.
		stats.listingPopup.setPopupMode( 4 );
		stats.listingPopup.setOrientation( 1 );
		stats.listingPopup.showAtAnchor();    
	}

}
