/*
 * Reloads sales statistics in the background for a date range passed as task parameters, reporting
 * progress through codes that onProgressUpdate turns into the activity's title and spinner.
 * onPreExecute disables the reload button; onPostExecute enables it again, then tells the callback
 * to redraw through showCurrentView. The fetch follows the same year-then-month walk over
 * LiveStockConnection as StatsLoader, but with a higher error limit, and today's date is saved
 * under statsReload only when nothing failed.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

class StatsReloadTask extends AsyncTask<Integer, Integer, Void> {
	final LiveStockStats activity;
    private int endYear, endMonth, startYear, startMonth, resultCode;
    /**
     * Only mode 0 reloads; any other mode ends the task with no fetch.
     */
    private int mode=0;
    private boolean finished=false;
    private LiveStockStats callback;
    
    /**
     * aActivity is the activity whose views and title are updated; aCallback is told when the
     * reload finishes and may be null.
     */
    StatsReloadTask(LiveStockStats aActivity, LiveStockStats aCallback, int aMode) {
    	activity=aActivity;
    	callback=aCallback;
    	mode=aMode;
    }
    @Override
    protected void onPreExecute() {
       ((Button)activity.findViewById(R.id.statsReload)).setEnabled(false);
       activity.setProgressBarIndeterminateVisibility(true);
       finished=false;
    }
    @Override
    protected void onPostExecute(Void result) {
    	((Button)activity.findViewById(R.id.statsReload)).setEnabled(true);
        finished=true;
        notifyStatsLoaded();
    }
    private void notifyStatsLoaded() {
        if (callback!=null) callback.showCurrentView();
    }
    void setCallback(LiveStockStats aCallback) {
        callback=aCallback;
        // Lets a callback attached after the task finished still get showCurrentView at once.
        if (finished) notifyStatsLoaded();
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	int im=progress[0];
    	Context context=activity;
        String t=context.getString(R.string.app_name);
        activity.setProgressBarIndeterminateVisibility(true);
        // Codes: 5 is a retry, -2 is the start, and -1 is done (spinner off, plain title);
        // anything above 1990 is a year or year*100+month.
        if (im==5) {
        	activity.setTitle(t+" - "+context.getString(R.string.error_connection_error_retrying));
        }
        else if (im==-2) {
        	activity.setTitle(t+" - "+context.getString(R.string.stats_reload_starting));
        }
        else if (im==-1) {
        	activity.setProgressBarIndeterminateVisibility(false);
        	activity.setTitle(t);
        }
        else if (im>1990){
        	String s=""+im;
        	// Values above 100000 carry a month: im%100 is the month and im/100 the year, so
        	// year*100+month splits back into both.
        	if (im>100000) {
        		int month=im%100;
        		int year=im/100;
        		s=activity.shortMonthNames[month]+" "+year;
        	}
        	activity.setTitle(t+" - "+context.getString(R.string.dialog_downloading)+" "+s);
        }
    }
    
    @Override
    protected Void doInBackground(Integer... intParm) {
        // Parameter order: end year, end month, start year, start month, then a code that takes
        // the start-day place in the month test below.
        endYear=intParm[0].intValue();
        endMonth=intParm[1].intValue();
        startYear=intParm[2].intValue();
        startMonth=intParm[3].intValue();
        resultCode=intParm[4].intValue();
        switch (mode) {
        case 0: reloadStats();
            break;
        }
        return null;
    }
    private void reloadStats()
    {
       // -2 puts the starting message in the title before any network work.
       publishProgress(-2);
       int errCount;
       LiveStockDatabase db=LiveStockDatabase.getInstance(activity);
       boolean failed=false;
       LiveStockConnection lsconn=new LiveStockConnection(activity);
       int startOffset=-1, startOffsetCSV=-1;
       try {
          // Without a session nothing can be fetched, so a failure here reports a retry code,
          // then clears the title and spinner as a finished reload does, and ends the reload.
          lsconn.connectWithSession(activity,db);
       }
       catch (Exception e) {
          Log.e("LiveStockStats reload", e.toString());
          publishProgress(5);
          publishProgress(-1);
          return;
       }
       errCount=0;
       for (int year=startYear; year<=endYear; year++) {
    	    boolean tryAgain=true;
        	// A bare year value shows the year alone in the title.
        	publishProgress(year);
            // the error count carries over from the previous attempts here
            do {
                try {
	                Log.d("LiveStockStats reload","doing getMonthlyStats for "+year);
	                lsconn.getMonthlyStats(year,db);
	                tryAgain=false;
                }
                catch (Exception e) {
                    Log.e("LiveStockStats reload", e.toString());
                    publishProgress(5);    
                    failed=true;
                    errCount++;
                }
                Log.d("LiveStockStats reload","doing getCSVMonthlyStats for offset "+startOffsetCSV);
                try {
                	// A CSV failure does not count as an error or set failed; the monthly CSV
                	// offset moves by 12 only on success.
                	lsconn.getCsvMonthlyStats(startOffsetCSV,db);
                	startOffsetCSV+=12;
                }
                catch (LiveStockException e) {
                	Log.e("doGetStats", e.toString());
                }
    	    } while (tryAgain && errCount<4);

        	int lastmonth=(year==endYear)?endMonth:12;
            for (int month=1; month<=lastmonth; month++) {
            	// In the start year, months before the start month are skipped, and the start
            	// month is fetched only when resultCode is below 4; later years fetch every month,
            	// up to endMonth in the last year.
            	if (year>startYear || month>startMonth || (month==startMonth && resultCode<4)) {
	        	    // year*100+month shows the month name and the year in the title.
	        	    publishProgress(year*100+month);
	        	    tryAgain=true;
	        	    // Each month starts a fresh count, so it gets up to four tries.
	        	    errCount=0;
	        	    do {
		                try {
			                Log.d("LiveStockStats reload","doing getDailyStats for "+month+", "+year);
			                lsconn.getDailyStats(month,year,db);
			                tryAgain=false;
		                }
		                catch (Exception e) {
		                    Log.e("LiveStockStats reload", e.toString());
		                    publishProgress(5);    
		                    failed=true;
		                    errCount++;
		                }
		                Log.d("LiveStockStats reload","doing getCSVDailyStats for offset "+startOffset);
		                try {
		                	// The daily CSV offset moves on every attempt, including retries after
		                	// a failed daily fetch.
		                	lsconn.getCsvDailyStats(startOffset++,db);
		                }
                        catch (LiveStockException e) {
		                	Log.e("doGetStats", e.toString());
	                    }
	        	    } while (tryAgain && errCount<4);
            	}
            }
       }
       // Both 1 and 0 fall outside the codes onProgressUpdate handles, so they change nothing on
       // screen before -1 clears the title. A reload with a failed fetch keeps the last reload
       // date, so the next reload starts from it again.
       publishProgress(failed?1:0);
       if (!failed) db.saveMetadata("statsReload",activity.todayDate);
       publishProgress(-1);
    }
}
