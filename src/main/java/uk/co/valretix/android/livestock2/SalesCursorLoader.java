/*
 * Loads the sales cursor for the fragment's imageId from its salesRepository on the loader's
 * background thread; query reads both fields on each call, so a reload uses the current imageId.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;

class SalesCursorLoader extends EmptyCursorLoader {
	
	final ImageSalesFragment fragment;
	
	SalesCursorLoader(ImageSalesFragment f, Context context) {
		super(context);
		fragment = f;
	}

	@Override
	public Cursor loadInBackground() {
		return query();
	}
	
	@Override
	public Cursor query() {
		return fragment.salesRepository.getSalesForImage(fragment.imageId);
	}
}
