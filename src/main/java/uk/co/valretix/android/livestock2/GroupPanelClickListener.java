package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Builds the group popup with all five options, in the order the constructor receives them.
 */
class GroupPanelClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	final NavItem option4;
	final NavItem option5;
	
	GroupPanelClickListener(LiveStockStats aStats,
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
		// Replaces stats.groupPopup; the collection listeners reshow whichever popup was created last.
		stats.groupPopup = new QuickActionPopup(v);
		stats.groupPopup.addItem( option1 );
		stats.groupPopup.addItem( option2 );
		stats.groupPopup.addItem( option3 );
		stats.groupPopup.addItem( option4 );
		stats.groupPopup.addItem( option5 );
		// Mode 4 and orientation 1 are the same values the other panel popups use.
		stats.groupPopup.setPopupMode( 4 );
        stats.groupPopup.setOrientation( 1 );
        stats.groupPopup.show2();    
	}

}
