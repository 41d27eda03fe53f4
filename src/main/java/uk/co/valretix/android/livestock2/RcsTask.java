/*
 * Runs the contributor-stats scrape in the background against the activity's database and turns
 * progress codes into messages on the activity. The mode picks the work, and the activity supplies
 * both the context for strings and the database.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

class RcsTask extends AsyncTask<Integer, Integer, Void> {
	final LiveStockStats activity;
    /**
     * Only mode 0 does anything in doInBackground; any other value finishes at once with no
     * scrape.
     */
    private int mode=0;
    private boolean finished=false;
    private LiveStockStats callback;
    RcsTask(LiveStockStats aActivity, LiveStockStats aCallback, int aMode) {
    	activity=aActivity;
    	callback=aCallback;
    	mode=aMode;
    }
    @Override
    protected void onPreExecute() {
    	finished=false;
    }
    @Override
    protected void onPostExecute(Void result) {
    	finished=true;
    	notifyStatsLoaded();
    }
    private void notifyStatsLoaded() {
        if (callback!=null) {
        }
    }
    void setCallback(LiveStockStats aCallback) {
        callback=aCallback;
        // A callback set after the task has finished is notified straight away.
        if (finished) notifyStatsLoaded();
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	int im=progress[0];
    	Context context=activity;
        // Code 5 means a retry. Codes above 1990 are a year, or year*100+month once above 100000,
        // and the latter is shown as a short month name and year.
        if (im==5) {
        	activity.showMessage(context.getString(R.string.error_connection_error_retrying));
        }
        else if (im>1990){
        	String s=""+im;
        	if (im>100000) {
        		int month=im%100;
        		int year=im/100;
        		s=activity.shortMonthNames[month]+" "+year;
        	}
        	activity.showMessage(context.getString(R.string.dialog_downloading)+" "+s);
        }
    }
    
    @Override
    protected Void doInBackground(Integer... intParm) {
        switch (mode) {
        case 0: sendRequest();
            break;
        }
        return null;
    }
    private void sendRequest() {
       try {
    	   new WebScraper(activity).scrapeContributorStats(activity.db);
       } 
       catch (Exception e) {
           Log.e("RcsTask", e.toString());
       }
    }
}
