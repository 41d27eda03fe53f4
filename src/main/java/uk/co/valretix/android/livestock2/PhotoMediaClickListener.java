package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets file type 1, reapplies the selection and then closes the media popup.
 */
class PhotoMediaClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	PhotoMediaClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.fileType = 1;
		stats.refreshView();
        // This needs stats.mediaPopup to have been created by MediaPanelClickListener first;
        // otherwise it is null.
        stats.mediaPopup.dismissDelayed();
	}
    
}
