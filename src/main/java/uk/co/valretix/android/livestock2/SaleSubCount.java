/*
 * Pairs an id with a subDls count. The id is marked for sub scraping in the database only when the
 * count exceeds the stored pending figure: 5 over 3 marks it, but 3 over 3 does not.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;

public class SaleSubCount {

	public int subDls;
	public int id;
	
	public SaleSubCount(int id, int subDls) {
		this.id = id;
		this.subDls = subDls;
	}
	
	public boolean markIfNeedsScraping(LiveStockDatabase db) {
		Log.d("markIfNeedsScraping", "id: " + id + " subdls: " + subDls + " db: " + db.getPendingSubs(id));
		boolean markedPage = false;
		
		if (subDls > db.getPendingSubs(id)) {
			Log.d("markIfNeedsScraping", "marking");
			db.setSubScrapePending(id, subDls);
			markedPage = true;
		} else {
			Log.d("markIfNeedsScraping", "not marking");
		}
		
		return markedPage;
	}

}
