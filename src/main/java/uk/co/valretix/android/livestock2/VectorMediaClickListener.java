package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Sets file type 2, reapplies the selection and then closes the media popup.
 */
class VectorMediaClickListener implements View.OnClickListener {

	final LiveStockStats stats;
	
	VectorMediaClickListener(LiveStockStats aStats) {
		stats = aStats;
	}
	
    @Override
    public void onClick(View v)
    {
		stats.fileType = 2;
		stats.refreshView();
        // Depends on stats.mediaPopup already being set by a media panel click.
        stats.mediaPopup.dismissDelayed();
	}
    
}
