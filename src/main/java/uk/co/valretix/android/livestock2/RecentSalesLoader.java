/*
 * Cursor loader whose background load asks the fragment's database for at most 100 recent
 * downloads through its filtered query.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;

class RecentSalesLoader extends SimpleCursorLoader {

	@Override
	public Object loadInBackground() {
		return query();
	}
	
	@Override
	public Cursor query() {
		return fragment.database.getRecentDownloadsFiltered(100);
	}
	
	RecentSalesLoader(LiveStockRecentSalesFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}
	
	final LiveStockRecentSalesFragment fragment;
}
