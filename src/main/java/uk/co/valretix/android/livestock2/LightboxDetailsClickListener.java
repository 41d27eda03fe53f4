/*
 * Click listener that reloads the lightbox details screen by calling its refresh method on any
 * click.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class LightboxDetailsClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		details.refresh();
	}

	LightboxDetailsClickListener(LiveStockLightboxDetails details) {
		this.details = details;
	}
	
	final LiveStockLightboxDetails details;
}
