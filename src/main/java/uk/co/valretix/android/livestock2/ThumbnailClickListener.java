package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * View.OnClickListener for the thumbnail of an expanded downloads list
 * entry. Currently does nothing.
 * 
 */
class ThumbnailClickListener implements View.OnClickListener {
	
	/**
	 * Keeps the expander that made it, though onClick uses nothing from it.
	 */
	ThumbnailClickListener(ListRowExpander lre) {
		host = lre;
	}
	
	final ListRowExpander host;
	
	public void onClick(View view) {
	}
}
