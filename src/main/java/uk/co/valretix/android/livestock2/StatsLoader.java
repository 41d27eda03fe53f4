/*
 * Fetches sales or contributor statistics into LiveStockDatabase. The start point comes from the
 * stored last reload date or the member-since date, and the end point is today in Edmonton time.
 * loadStats works out those dates; handleLoad stores them in fields and picks the job by mode;
 * loadSalesStats walks year by year and month by month over LiveStockConnection. When
 * notifications are on, a transient notification with id 1 covers the fetch, and messages go out
 * as toasts placed according to a preference.
 */
package uk.co.valretix.android.livestock2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StatsLoader {
    private Context context;
    /**
     * Today's date as YYYY-MM-DD; its ten characters match the length check loadStats applies when
     * it reads statsReload back.
     */
    private String lastRunDate;
    private boolean showNotifications=true;
    StatsLoader(Context aContext, boolean aShowNotifications) {
        context=aContext;
        showNotifications=aShowNotifications;
    }
    public void loadStats(int mode)
    {
       // get last date from database, or if that's missing, from membersince
       if (!LiveStockConnection.isOnline(context)) {
           showMessage(context.getString(R.string.error_no_network));
        }
       else {
          LiveStockDatabase db=LiveStockDatabase.getInstance(context);
          String startDateRaw=db.getMetadata("membersince");
          String lastDateRaw=db.getMetadata("statsReload");
          int startYear, startMonth, startDay;
          // Both stored dates are read as YYYY-MM-DD by fixed positions; a member-since value
          // shorter than ten characters stops the load with a toast.
          if (startDateRaw.length()<10)
             Toast.makeText(context, context.getString(R.string.error_finding_user_details), Toast.LENGTH_LONG).show();
          else {
             startYear=Integer.parseInt(startDateRaw.substring(0,4));
             startMonth=Integer.parseInt(startDateRaw.substring(5,7));
             startDay=Integer.parseInt(startDateRaw.substring(8,10));
             Log.d("loadStats", "lastReload "+lastDateRaw);
             // A stored reload date replaces member-since and is moved back one month, so the
             // month it ran in is fetched again; a January reload date thus gives December of the
             // year before.
             if (lastDateRaw.length()==10) {
                 startYear=Integer.parseInt(lastDateRaw.substring(0,4));
                 startMonth=Integer.parseInt(lastDateRaw.substring(5,7));
                 startDay=Integer.parseInt(lastDateRaw.substring(8,10));
                 startMonth--;
                 if (startMonth<1) {
                     startMonth+=12;
                     startYear--;
                 }
             }
             Log.d("loadStats", "lastDate "+startYear+" "+startMonth+" "+startDay);
             // now get today in Edmonton time
             LiveStockApplication.getTimeZones();
             Calendar todayDate=new GregorianCalendar(TimeZones.edmontonZone);
             int endYear=todayDate.get(Calendar.YEAR);
             // Calendar months count from 0, hence the +1.
             int endMonth=todayDate.get(Calendar.MONTH)+1;
             int endDay=todayDate.get(Calendar.DAY_OF_MONTH);
             // Recorded now but written to the database only after loadSalesStats completes its
             // loop without a failed fetch.
             lastRunDate=String.format("%4d-%02d-%02d", endYear,endMonth,endDay);
             // Varargs order: end year, end month, start year, start month, start day, then the
             // mode as the sixth value.
             handleLoad(db,endYear,endMonth,startYear,startMonth,startDay,mode);
          }
       }
    }
    protected void handleLoad(LiveStockDatabase db, Integer... action) {
       NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       Resources res = context.getResources();
       // These fields are the only way the dates reach loadSalesStats, so they must be set before
       // it runs.
       endYear=action[0];
       endMonth=action[1];
       startYear=action[2];
       startMonth=action[3];
       startDay=action[4];
       // Mode 1 loads sales stats and mode 2 contributor stats; any other mode does nothing.
       switch(action[5])
       {
         case 1:
            if (showNotifications) postNotification(context, nm, res.getString(R.string.notification_transient_regular1),res.getString(R.string.notification_transient_regular_stats));
            loadSalesStats(db);
            // Cancels the notification posted above, which uses the same id 1.
            if (showNotifications) nm.cancel(1);
            break;
         case 2:
             if (showNotifications) postNotification(context, nm, res.getString(R.string.notification_transient_rc_stats),res.getString(R.string.notification_transient_rc_stats));
	         loadRcStats(db);
	         if (showNotifications) nm.cancel(1);
	         break;
       }
    }
    private void loadRcStats(LiveStockDatabase db) {
        try {
         WebScraper wsc=new WebScraper(context);
         // Account data is scraped first, then contributor stats; an IOException or LoadException
         // from either step is logged and not rethrown.
         wsc.scrapeAccountData(db);
         wsc.scrapeContributorStats(db);
        } catch (IOException e) {
           ErrorLog.logMessage(context,"LSStatsLoader doGetRcStats:\n  "+e.toString());
           Log.d("LiveStockStatsLoader", "doGetRcStats - "+e.toString());
        } catch (LoadException e) {
           ErrorLog.logMessage(context,"LSStatsLoader doGetRcStats:\n  "+e.toString());
           Log.e("doGetRcStats", "Can't login!");
        }
    }
    /**
     * Filled by handleLoad and read by loadSalesStats.
     */
    private int startYear, startMonth, startDay, endYear, endMonth;
    private void loadSalesStats(LiveStockDatabase db)
    {
       int errCount;
       LiveStockConnection lsconn=new LiveStockConnection(context);
       // Both CSV offsets start at -1. The monthly one moves by 12 after each successful CSV
       // fetch; the daily one moves by 1 on every attempt, success or not.
       int startOffset=-1, startOffsetCSV=-1;
       try {
          // Without a session the load ends here after logging, and statsReload is left as it was.
          lsconn.connectWithSession(context,db);
       }
       catch (Exception e) {
          ErrorLog.logMessage(context,"LSStatsLoader doGetStats:\n  "+e.toString());
          Log.e("LiveStockStats reload", e.toString());
          return;
       }
       // one error count for the whole run
       errCount=0;
       boolean failed=false;
       // Each year's monthly figures are retried until one try succeeds or errCount reaches 2.
       // Since errCount is never reset, once two failures have happened every later fetch gets a
       // single try.
       for (int year=startYear; year<=endYear; year++) {
    	    boolean tryAgain=true;
            do {
                try {
                Log.d("LiveStockStats reload","doing getMonthlyStats for "+year);
                lsconn.getMonthlyStats(year,db);
                tryAgain=false;
                } catch (Exception e) {
                    ErrorLog.logMessage(context,"LSStatsLoader doGetStats monthly:\n  "+e.toString());
                    Log.e("LiveStockStats reload", e.toString());
                    failed=true;
                    errCount++;    
                }
                Log.d("LiveStockStats reload","doing getCSVMonthlyStats for offset "+startOffsetCSV);
                try {
                    // A CSV failure neither sets failed nor counts as an error, so it never causes
                    // a retry and never blocks saving the reload date.
                    lsconn.getCsvMonthlyStats(startOffsetCSV,db);
                    startOffsetCSV+=12;
                }
                catch (LiveStockException e) {
                    ErrorLog.logMessage(context,"LSStatsLoader doGetStats csv monthly:\n  "+e.toString());
                    e.printStackTrace();
                }
    	    } while (tryAgain && errCount<2);

        	// The last year stops at the current month; earlier years run to December.
        	int lastmonth=(year==endYear)?endMonth:12;
            for (int month=1; month<=lastmonth; month++) {
            	// In the start year, months before the start month are skipped, and the start
            	// month itself is fetched only if the start day is below 4. For example, start
            	// month 5 with day 10 fetches months 6 onward, while day 2 also fetches month 5.
            	// Every month of later years is fetched.
            	if (year>startYear || month>startMonth || (month==startMonth && startDay<4)) {
	      	      tryAgain=true;
	      	      do {
	                try {
	                Log.d("LiveStockStats reload","doing getDailyStats for "+month+", "+year);
		             lsconn.getDailyStats(month,year, db);
	                 tryAgain=false;
	                }
	                catch (Exception e) {
                        ErrorLog.logMessage(context,"LSStatsLoader doGetDailyStats:\n  "+e.toString());
                        Log.e("LiveStockStats reload", e.toString());
	                    failed=true;
	                    errCount++;
	                }
	                Log.d("LiveStockStats reload","doing getCSVDailyStats for offset "+startOffset);
	                try {
	                	lsconn.getCsvDailyStats(startOffset++,db);
	                } catch (LiveStockException e) {
	                    ErrorLog.logMessage(context,"LSStatsLoader doGetCSVDailyStats:\n  "+e.toString());
		                e.printStackTrace();
	                }
	      	      } while (tryAgain && errCount<2);
            	}
            }
       }
       // A run with a failed fetch keeps the last reload date, so the next run starts from it again.
       if (!failed) db.saveMetadata("statsReload",lastRunDate);
    }
    /**
     * Tapping the notification opens the LiveStock activity, and FLAG_AUTO_CANCEL clears it on
     * tap; the id 1 lets handleLoad cancel it when loading ends.
     */
    private static void postNotification(Context context, NotificationManager nm, CharSequence text, final String title) {
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.sheephead_round_notification, text, when);
        Intent notificationIntent = new Intent(context, LiveStock.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, text, contentIntent);
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        nm.notify(1, notification);
    }
    private void showToast(String text,int duration)
    {
      int vertGravity=Gravity.BOTTOM, vertOffset=100;
      SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
      // The preference holds the index as a string; a non-numeric value makes parseInt throw
      // NumberFormatException.
      int toastPosIndex=Integer.parseInt(prefs.getString("prefs_toast_position", "0"));
      // 0 is bottom with a 100-pixel offset, 1 is centre with none, and 2 is top, keeping the
      // default offset of 100; any other index falls back to bottom with 100.
      switch (toastPosIndex) {
      case 0: vertGravity=Gravity.BOTTOM; vertOffset=100; break;
      case 1: vertGravity=Gravity.CENTER; vertOffset=0; break;
      case 2: vertGravity=Gravity.TOP; break;
      }
      Toast toast=Toast.makeText(context, text, duration);
      toast.setGravity(vertGravity, 0, vertOffset);
      toast.show();
    }
    protected void showMessage(String m)
    {
       showToast(m, Toast.LENGTH_LONG);
    }
}
