/*
 * Loads one sitemail message body off the UI thread. onPreExecute shows dialog 2. fetchBody then
 * scrapes the message whose id is the first parameter and stores the text in the sitemail's
 * bodyText. onBodyLoaded passes that text, or null on failure, to the activity's showBody.
 */
package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;
import android.util.Log;

class SitemailBodyTask extends AsyncTask {
	
	 private LiveStockSitemail activity;
	 private boolean done;
	 
	 @Override
	 protected Object doInBackground(Object[] params) {
		 return fetchBody((Integer[])params);
	 }
	 
	 @Override
	 protected void onPostExecute(Object result) {
		 onBodyLoaded((String)result);
	 }
	 
	 final LiveStockSitemail sitemail;
	 
	 SitemailBodyTask(LiveStockSitemail aSitemail,LiveStockSitemail activity) {
		 sitemail = aSitemail;
		 this.activity = activity;
	 }
	 
	 @Override
	 protected void onPreExecute() {
		 activity.showDialog(2);
		 done = false;
	 }
	 
	 private void notifySitemail(String message) {
		 if (activity != null) {
			 activity.showBody(message);
		 }
	 }
	 
	 protected String fetchBody(Integer... ints) {
		 
		 WebScraper smScraper = new WebScraper(sitemail);
		 LiveStockDatabase db = LiveStockDatabase.getInstance(sitemail);
		 
		 sitemail.bodyText = null;
		 try {
			 // Only the first id is read; an empty array throws inside the try, so it also yields
			 // null.
			 sitemail.bodyText = smScraper.getSitemailMessage(db,ints[0].intValue());
		 } catch (Exception swe) {
			 Log.e("doSitemail body",swe.toString());
			 return null;
		 }
		 return sitemail.bodyText;
	 }
	 
	 protected void onBodyLoaded(String listResult) {
		 done = true;
		 notifySitemail(listResult);	
	 }
}
