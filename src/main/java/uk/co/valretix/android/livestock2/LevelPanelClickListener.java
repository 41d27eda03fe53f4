package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Builds the level popup with three options, in the order the constructor receives them.
 */
class LevelPanelClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	
	LevelPanelClickListener(LiveStockStats aStats,
			NavItem aOption1,
			NavItem aOption2,
			NavItem aOption3) {
		stats = aStats;
		option1 = aOption1;
		option2 = aOption2;
		option3 = aOption3;
	}
	
    @Override
    public void onClick(View v)
    {
		// Replaces stats.levelPopup, which the period listeners later reshow.
		stats.levelPopup = new QuickActionPopup(v);
		stats.levelPopup.addItem( option1 );
		stats.levelPopup.addItem( option2 );
		stats.levelPopup.addItem( option3 );
		stats.levelPopup.setPopupMode( 4 );
        stats.levelPopup.setOrientation( 1 );
        stats.levelPopup.show2();    
	}

}
