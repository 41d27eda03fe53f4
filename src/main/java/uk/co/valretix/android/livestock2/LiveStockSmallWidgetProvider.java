/*
 * Refreshes a home screen widget with figures read from LiveStockDatabase. Both onUpdate and a
 * custom update broadcast send each widget id through updateWidget. updateWidget gathers every
 * value in its own try block, so a failing query only swaps that text for a placeholder. It then
 * pushes a new RemoteViews with a tap intent that opens LiveStock. Daily figures are queried with
 * the current time and a calendar in the America/Edmonton zone.
 */
package uk.co.valretix.android.livestock2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Home screen widget showing the balance, downloads and today's figures.
 */

public class LiveStockSmallWidgetProvider extends AppWidgetProvider 
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		for (int appWidgetId : appWidgetIds)
		{
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
    public void onReceive(Context context, Intent intent) 
	{
	    // Null arguments go straight to the base class without any action lookup.
	    if (context == null || intent == null)
	    {
	        super.onReceive(context, intent);
	        return;
	    }

	    String action = intent.getAction();
	    
	    // The custom action refreshes every instance of this provider, found by component name,
	    // not ids carried in the intent.
	    if ( action.equals("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE") )
	    {
	    	AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
	    	
	    	int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, LiveStockSmallWidgetProvider.class));
	        
            for (int appWidgetId : appWidgetIds)
            {
            	updateWidget(context, widgetManager, appWidgetId);
    	    }
	    }

    	// Checked after the update branch as well, so the custom update action also falls into the
    	// else and reaches super.onReceive.
    	if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
    	{
    	    // Deletion is handled here directly; INVALID_APPWIDGET_ID, the default when the extra
    	    // is missing, skips the onDeleted call.
    	    final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    	    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
    	    {
    	        this.onDeleted(context, new int[] { appWidgetId });
    	    }
    	}
    	else
    	{
    	    super.onReceive(context, intent);
    	}
    }

	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		RemoteViews views;
		
		LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(context);
		
		String balanceText;
		String dlsText;
		String dlsRcText;
		String todaysEarnings;
		String todaysDls;
		
		// One instant is shared by all three daily queries, so they all receive the same moment.
		Date today = new Date();
		
		// Each daily query receives this calendar together with the current instant.
		TimeZone istockTimeZone = TimeZone.getTimeZone("America/Edmonton");
		GregorianCalendar mbCal = new GregorianCalendar(istockTimeZone);

		try
		{
			// The stored value is shown with a "$" prefix; a NoDataException shows "$???".
			balanceText = "$" + statsRepository.getCurrentBalance();
		}
		catch (NoDataException e)
		{
			balanceText = "$???";
		}
		
		try
		{
			dlsText = statsRepository.getTotalDownloads();
		}
		catch (NoDataException e)
		{
			dlsText = "?dl";
		}
		
		try
		{
			// Formatted to two decimals, so 12.5 shows as "$12.50"; any exception, formatting
			// included, shows "$???".
			todaysEarnings = String.format("$%.2f", statsRepository.getRoyaltyOnDate(today, mbCal));			
		}
		catch (Exception ex)
		{
			todaysEarnings = "$???";			
		}
		
		try
		{
			todaysDls = context.getString(R.string.label_widget_dls) + statsRepository.countDownloadsOnDate(today, mbCal);			
		}
		catch (Exception ex)
		{
			todaysDls = context.getString(R.string.label_widget_dls) + "?";			
		}
		
		// Built on todaysDls: the downloads label and count, two spaces, then the redeemed-credits
		// label and sum. If the sum fails, the download part stays and "?" replaces the sum.
		try
		{
			dlsRcText = todaysDls + "  " + context.getString(R.string.label_widget_rcs) + statsRepository.sumRedeemedCreditsOnDate(today, mbCal);			
		}
		catch (Exception ex)
		{
			dlsRcText = todaysDls + "  " + context.getString(R.string.label_widget_rcs) + "?";			
		}

		String lastRecentDownloadTitle = "";
		// The title stays empty when the cursor is null or has no rows; the cursor is closed once
		// read.
		DownloadsCursor cu = statsRepository.getRecentDownloads(1);
		if (cu != null)
		{
			if (cu.getCount() > 0)
			{
				lastRecentDownloadTitle = cu.getTitle();
			}
			cu.close();
		}
		
        views = new RemoteViews(context.getPackageName(), R.layout.livestock_widget);
        views.setTextViewText(R.id.widget_balance, balanceText);
        views.setTextViewText(R.id.widget_balance_today, todaysEarnings);
        views.setTextViewText(R.id.widget_dls, dlsText);
        views.setTextViewText(R.id.widget_dls_today, dlsRcText);
        views.setTextViewText(R.id.widget_saletitle, lastRecentDownloadTitle);

        // Open the main screen when the widget is tapped
        Intent i = new Intent(context, LiveStock.class);
        // Request code 0 and flags 0, so every widget instance shares one PendingIntent for this
        // Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        
        // Replaces the whole view for this id, so every text field must be set above on each
        // update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
