/*
 * Cursor loader whose background load asks the fragment's database for at most 200 non-IS sales of
 * the type held in the fragment's static salesType.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;

class NonIsRecentSalesLoader extends SimpleCursorLoader {
	@Override
	public Object loadInBackground() {
		return query();
	}
	
	
	@Override
	public Cursor query() {
		return fragment.database.getNonIsSales(200, LiveStockNonISRecentSalesFragment.salesType);
	}
	
	NonIsRecentSalesLoader(LiveStockNonISRecentSalesFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}
	
	final LiveStockNonISRecentSalesFragment fragment;
}
