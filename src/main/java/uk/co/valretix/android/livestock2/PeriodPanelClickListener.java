package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Builds the period popup with three options, in the order the constructor receives them.
 */
class PeriodPanelClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	
	PeriodPanelClickListener(LiveStockStats aStats,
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
		// Replaces stats.periodPopup, which the period listeners later close.
		stats.periodPopup = new QuickActionPopup(v);
		stats.periodPopup.addItem( option1 );
		stats.periodPopup.addItem( option2 );
		stats.periodPopup.addItem( option3 );
		stats.periodPopup.setPopupMode( 4 );
        stats.periodPopup.setOrientation( 1 );
        stats.periodPopup.showAtAnchor();    
	}

}
