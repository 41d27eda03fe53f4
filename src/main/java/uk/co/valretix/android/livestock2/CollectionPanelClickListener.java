package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Builds the collection popup with all five options, in the order the constructor receives them.
 */
class CollectionPanelClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	final NavItem option4;
	final NavItem option5;
	
	CollectionPanelClickListener(LiveStockStats aStats,
			NavItem aOption1,
			NavItem aOption2,
			NavItem aOption3,
			NavItem aOption4,
			NavItem aOption5) {
		stats = aStats;
		option1 = aOption1;
		option2 = aOption2;
		option3 = aOption3;
		option4 = aOption4;
		option5 = aOption5;		
	}
	
    @Override
    public void onClick(View v)
    {
		// Replaces stats.collectionPopup; the collection listeners close whichever popup was created last.
		stats.collectionPopup = new QuickActionPopup(v);
		stats.collectionPopup.addItem( option1 );
		stats.collectionPopup.addItem( option2 );
		stats.collectionPopup.addItem( option3 );
		stats.collectionPopup.addItem( option4 );
		stats.collectionPopup.addItem( option5 );
		// Mode 4 and orientation 1 are the same values the other panel popups use.
		stats.collectionPopup.setPopupMode( 4 );
        stats.collectionPopup.setOrientation( 1 );
        stats.collectionPopup.showAtAnchor();    
	}

}
