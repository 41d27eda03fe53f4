package uk.co.valretix.android.livestock2;

import android.util.Log;

/**
 * Background loader for the inspections screen. It always posts exactly one message to the
 * handler, SUCCESS or ERROR, even after a failed fetch.
 */
class InspectionsLoadThread extends Thread {
	@Override
	public void run() {
		int msgId;
		try {
			inspections.inspectionRows = inspections.inspectionAdapter.getRecentlyInspected(inspections.context);
			// Save any accepted ones to the database.
			for (int i = 9; i >= 0; i --) {
				// Slots 0 to 9 hold accepted rows and 10 to 19 rejected ones, so the returned
				// array needs at least 20 entries; an unused slot has no file id.
				if (inspections.inspectionRows[i][0] != null) {
					inspections.database.saveAccepted(inspections.inspectionRows[i][0]);
				}
			}
			// Save any rejected ones to the database.
			for (int i = 19; i >= 10; i --) {
				if (inspections.inspectionRows[i][0] != null)
					inspections.database.saveRejected(inspections.inspectionRows[i]);
			}
			// Reached only if the fetch and every save succeeded; any exception turns the result
			// into ERROR.
			msgId = SUCCESS;
		} catch (Exception e) {
			Log.e("LiveStockInspections", e.toString());
			msgId = ERROR;
		}
		// Also do a background scrape of the downloads.
		SalesScraper.scrapeDownloads(inspections.context, null, inspections.context.getResources(), false, inspections.database,
																 inspections.inspectionAdapter, null, true);
		// Sent after the downloads scrape, so the table only repaints once that scrape has
		// returned.
		inspections.handler.sendEmptyMessage(msgId);
	}
	
	InspectionsLoadThread(LiveStockInspections inspections) {
		super();
		this.inspections = inspections;
	}
	
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int DONE = 2;
	
	final LiveStockInspections inspections;
}
