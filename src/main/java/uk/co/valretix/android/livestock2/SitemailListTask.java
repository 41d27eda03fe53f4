/*
 * Loads the sitemail list in the background. onPreExecute shows dialog 1, and loadList scrapes the
 * rows into the sitemail's mailRows. onListLoaded then asks the activity to repopulate its list.
 */
package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;
import android.util.Log;

/**
* SitemailListTask
* 
* Get list of sitemail in background
*
*/
class SitemailListTask extends AsyncTask {
	
	 private LiveStockSitemail activity;
	 private boolean done;
	 
	 @Override
	 protected Object doInBackground(Object[] params) {
		 return loadList();
	 }
	 
	 @Override
	 protected void onPostExecute(Object result) {
		 onListLoaded((String[][]) result);
	 }
	 
	 final LiveStockSitemail sitemail;
	 
	 SitemailListTask(LiveStockSitemail aSitemail, LiveStockSitemail activity) {
		 sitemail = aSitemail;
		 this.activity = activity;
	 }
	 
	 @Override
	 protected void onPreExecute() {
		 activity.showDialog(1);
		 done = false;
	 }
	 
	 private void refreshList() {
		 if (activity != null) {
			 activity.populateList();
		 }
	 }
	 
	 protected String[][] loadList(Void... zero) {
		 
		 WebScraper smScraper = new WebScraper(sitemail);
		 LiveStockDatabase db = LiveStockDatabase.getInstance(sitemail);
		 
		 // Cleared first, so a failed scrape leaves mailRows null rather than the previous list.
		 // populateList still runs in that case, since onListLoaded ignores its argument.
		 sitemail.mailRows = null;
		 try {
			 sitemail.mailRows = smScraper.scrapeSitemailList(db);
		 } catch (Exception swe) {
			 Log.e("doSitemail",swe.toString());
			 return null;
		 }
		 return sitemail.mailRows;
	 }
	 
	 protected void onListLoaded(String[][] listResult) {
		 done = true;
		 refreshList();	
	 }
}
