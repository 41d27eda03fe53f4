/*
 * Click listener that builds a fresh QuickActionPopup on the tapped view each time, fills it with
 * the seventeen nav items given at construction, and shows it. The popup is stored in the stats
 * screen's chartPopup, replacing any earlier one.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class StatsChartClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	/**
	 * Kept in the order they appear in the popup, with option1 added first.
	 */
	final NavItem option1,option2,option3,option4,option5,option6,option7,option8,option9,option10,option11,option12, option13,option14,option15,option16,option17;
	
	StatsChartClickListener(LiveStockStats aStats, NavItem aOption1, NavItem aOption2, NavItem aOption3, NavItem aOption4, NavItem aOption5, NavItem aOption6, NavItem aOption7, NavItem aOption8, NavItem aOption9, NavItem aOption10, NavItem aOption11, NavItem aOption12, NavItem aOption13, NavItem aOption14, NavItem aOption15,  NavItem aOption16, NavItem aOption17) {
		stats = aStats;
		option1=aOption1; 
		option2=aOption2;
		option3=aOption3;
		option4=aOption4;
		option5=aOption5;
		option6=aOption6;
		option7=aOption7;
		option8=aOption8;
		option9=aOption9;
		option10=aOption10;
		option11=aOption11; 
		option12=aOption12;
		option13=aOption13;
		option14=aOption14;
		option15=aOption15;
		option16=aOption16;
		option17=aOption17;
	}

	@Override
	public void onClick(View anchor) {
		// A new popup per click, anchored to the clicked view, so items are never added twice to
		// one popup.
		stats.chartPopup = new QuickActionPopup(anchor);
		
		stats.chartPopup.addItem(option1);
		stats.chartPopup.addItem(option2);
		stats.chartPopup.addItem(option3);
		stats.chartPopup.addItem(option4);
		stats.chartPopup.addItem(option5);
		stats.chartPopup.addItem(option6);
		stats.chartPopup.addItem(option7);
		stats.chartPopup.addItem(option8);
		stats.chartPopup.addItem(option9);
		stats.chartPopup.addItem(option10);
		stats.chartPopup.addItem(option11);
		stats.chartPopup.addItem(option12);
		stats.chartPopup.addItem(option13);
		stats.chartPopup.addItem(option14);
		stats.chartPopup.addItem(option15);
		stats.chartPopup.addItem(option16);
		stats.chartPopup.addItem(option17);
		// Mode and orientation are set after the items are added and before showAtAnchor.
		stats.chartPopup.setPopupMode(4); 
		stats.chartPopup.setOrientation(1);
		stats.chartPopup.showAtAnchor();
	}
}
