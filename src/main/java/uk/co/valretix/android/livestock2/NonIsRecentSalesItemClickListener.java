/*
 * Opens the SalesGallery activity through the fragment when any recent sales row is tapped. The
 * row's position and id are not passed on, so every row opens the same gallery.
 */
package uk.co.valretix.android.livestock2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class NonIsRecentSalesItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent galleryIntent = new Intent(adapterView.getContext(), SalesGallery.class);
		fragment.startActivity(galleryIntent);
	}

	NonIsRecentSalesItemClickListener(LiveStockNonISRecentSalesFragment fragment) {
		this.fragment = fragment;
	}
	
	final LiveStockNonISRecentSalesFragment fragment;
}
