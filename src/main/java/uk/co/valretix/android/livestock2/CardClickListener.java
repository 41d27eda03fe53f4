/*
 * Hands each clicked gallery card to the adapter's gallery for resetting; the clicked view must be
 * a CardRelativeLayout.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class CardClickListener implements View.OnClickListener {
	final SalesGalleryAdapter adapter;

	
	CardClickListener(SalesGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.gallery.resetCard((CardRelativeLayout)v);
	}
}
