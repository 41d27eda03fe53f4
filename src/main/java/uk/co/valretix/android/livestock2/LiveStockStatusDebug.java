/*
 * A diagnostic screen that writes a status report into the debug_text view and offers menu actions
 * on it. onCreate stores the activity in appContext and then runs showStatus.
 * showStatus appends one section after another, each in its own try, so an exception adds a line
 * naming it and the report carries on. The menu can replace the text with the repository's error
 * log, reset pending subs, or email the current text. The email therefore carries whichever text
 * is on screen.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LiveStockStatusDebug extends ActionBarActivity 
{
	/**
	 * Set in onCreate before showStatus runs; every repository lookup on this screen goes through
	 * it.
	 */
	private Context appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.debug_screen);
		
		showStatus();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = super.onCreateOptionsMenu(menu);

		// The second argument is the item id that onOptionsItemSelected switches on: 1 emails, 2
		// resets, 3 shows the error log.
		menu.add(0, 1, 0, "Email debug data").setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 2, 0, "Reset all pending subs").setIcon(android.R.drawable.ic_notification_clear_all);
		menu.add(0, 3, 0, "Error log").setIcon(android.R.drawable.ic_menu_info_details);

		return result;
	}		    

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
		        emailDebugData();
				break;
			case 2:
		        clearPendingSubs();
				break;
			case 3:
				showErrorLog();
				break;
		}
		// Returns true even for ids not listed, so every selection counts as handled here.
		return true;
	}

	private void clearPendingSubs()
	{
        LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(appContext);
        // Acts at once, with no confirmation and no change to the text on screen.
        statsRepository.resetPendingSubs();
	}
	
	private void showErrorLog()
	{
        LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(appContext);
        TextView content;
        content = (TextView) this.findViewById(R.id.debug_text);
        // Replaces the status report with the log text; the two numbers are passed to getErrorLog
        // unchanged.
        content.setText(statsRepository.getErrorLog(20, 10));
	}
	
	public void showStatus() 
	{
        LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(appContext);
		
        TextView content;

        content = (TextView) this.findViewById(R.id.debug_text);
        // setText clears any earlier output; every later line is appended.
        content.setText("Determining status...\n");

        try 
        {
	        content.append("Checking account details\n");
	        AccountCursor cu = statsRepository.getUserCredentials();
	        // An empty cursor and a blank username produce different lines, so the report tells
	        // the two cases apart.
	        if (cu.getCount() == 0)
	        {
	        	content.append("AccountCursor.getCount is 0\n");
	        }
	        else
	        {
				if (cu.getUsername().length() < 1)
				{
					content.append("username length is " + cu.getUsername().length() + "\n" );
				}
				else
				{
		        	content.append("username: " + cu.getUsername() + "\n");
				}
	        }
			cu.close();
        } 
        catch (Exception e) 
        {
        	content.append("AccountCursor Exception: " + e.toString() + "\n");
        }
	    
        content.append("Checking stored details\n");
        try 
        {
        	Date today = new Date();
        	LiveStockApplication.getTimeZones();

        	// The date below is printed in this zone, so it can differ from the device's local
        	// date near midnight.
        	TimeZone istockTimeZone = TimeZones.edmontonZone;
        	Calendar mbCal = new GregorianCalendar(istockTimeZone);
        	mbCal.setTimeInMillis(today.getTime());

        	// Calendar.MONTH counts from 0, hence the +1: January prints as "01", with two-digit
        	// padding for month and day and four digits for the year.
        	content.append("'today' is " + String.format("%04d-%02d-%02d", mbCal.get(Calendar.YEAR), (mbCal.get(Calendar.MONTH) + 1), (mbCal.get(Calendar.DAY_OF_MONTH))) + "\n");
        	content.append("'todaysdls' is " + statsRepository.countDownloadsOnDate(today, mbCal) + "\n");

        	statsRepository.getRedeemedTotals();

        	content.append("'storedMus' is " + statsRepository.getMetadata("uploadstatus") + "\n");
        }
        catch (Exception e)
        {
        	content.append("mbCal-related Exception: " + e.toString() + "\n");
        }

        try 
        {
	        BalanceCursor accountData = statsRepository.getAccountData();
			content.append("DLs: " + accountData.getTotalDownloads() + "\n");
			content.append("Last check: " + accountData.getTimestamp() + "\n");
			accountData.close();
        } 
        catch (Exception e) 
        {
        	content.append("AccountDataCursor Exception: " + e.toString() + "\n");
        }
        
        content.append("Checking database size\n");
        try 
        {
        	// Table names go to countRows as literal strings. All six share one try, so the first
        	// exception stops the remaining counts and adds a single error line.
        	content.append("accountdata " + statsRepository.countRows("istock_accountdata") + "\n");
        	content.append("recentdownloads " + statsRepository.countRows("istock_recentdownloads") + "\n");
        	content.append("monthlystats " + statsRepository.countRows("istock_monthlystats") + "\n");
        	content.append("metadata " + statsRepository.countRows("istock_metadata") + "\n");
        	content.append("filesales " + statsRepository.countRows("istock_filesales") + "\n");
        	content.append("redeemedcredits " + statsRepository.countRows("istock_redeemedcredits") + "\n");
        } 
        catch (Exception e) 
        {
        	content.append("DB Exception: " + e.toString() + "\n");
        }

        try 
        {
        	// Kept in its own try, so a failed test insert cannot hide the row counts already
        	// appended.
        	content.append("Testing recentdownloads insertion: " + statsRepository.testDownloadsInsert() + "\n");
        } 
        catch (Exception e) 
        {
        	content.append("DB Exception: " + e.toString() + "\n");
        }
	}

	private void emailDebugData()
	{           
        TextView content;
        content = (TextView) this.findViewById(R.id.debug_text);

		// Reads whatever the view shows, so after "Error log" the email carries the log instead of
		// the status report.
		String emailBody = content.getText().toString();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The "message/rfc822" type makes the chooser offer apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LiveStock Debug Status details");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody.toString());
		startActivity(Intent.createChooser(emailIntent, appContext.getString(R.string.label_stats_export_3)));	
	}
    
}
