package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets file type 6, reapplies the selection and then closes the media popup.
 */
class FlashMediaClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	FlashMediaClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.fileType = 6;
		stats.refreshView();
        // Depends on stats.mediaPopup already being set by a media panel click.
        stats.mediaPopup.dismissDelayed();
	}
    
}
