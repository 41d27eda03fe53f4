/*
 * On each click, builds a new QuickActionPopup for the clicked view and asks the upload status
 * about indexes 0 to 4 at that moment. It adds the matching option for each true answer, then sets
 * mode 4 and orientation 1 and shows the popup.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Builds the media popup and adds only the options whose matching isUploaded index on the upload status is
 * true.
 */
class MediaPanelClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	final MemberUploadStatus uploadStatus;
	final NavItem option1;
	final NavItem option2;
	final NavItem option3;
	final NavItem option4;
	final NavItem option5;
	
	MediaPanelClickListener(LiveStockStats aStats, MemberUploadStatus aUploadStatus,
			NavItem aOption1,
			NavItem aOption2,
			NavItem aOption3,
			NavItem aOption4,
			NavItem aOption5) {
		stats = aStats;
		uploadStatus = aUploadStatus;
		option1 = aOption1;
		option2 = aOption2;
		option3 = aOption3;
		option4 = aOption4;
		option5 = aOption5;		
	}
	
    @Override
    public void onClick(View v)
    {
		// Replaces stats.mediaPopup, which the media listeners later close.
		stats.mediaPopup = new QuickActionPopup(v);
		if ( uploadStatus.isUploaded( 0 ) ) {
			stats.mediaPopup.addItem( option1 );
		}
		// The mapping is not in order: option2 is tied to index 2 and option3 to index 1. If only
		// indexes 1 and 4 report true, the popup gets option3 then option5. If none do, it is
		// still shown, with no items.
		if ( uploadStatus.isUploaded( 2 ) ) { 
	        stats.mediaPopup.addItem( option2 );
		}
		if ( uploadStatus.isUploaded( 1 ) ) {
			stats.mediaPopup.addItem( option3 );
		}
		if ( uploadStatus.isUploaded( 3 ) ) {
	        stats.mediaPopup.addItem( option4 );
		}
		if ( uploadStatus.isUploaded( 4 ) ) {
	        stats.mediaPopup.addItem( option5 );
		}
		stats.mediaPopup.setPopupMode( 4 );
        stats.mediaPopup.setOrientation( 1 );
        stats.mediaPopup.showAtAnchor();    
	}

}
