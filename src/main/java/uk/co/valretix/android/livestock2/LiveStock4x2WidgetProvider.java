/*
 * Fills every 4x2 home screen widget with account totals and the five most recent downloads from
 * LiveStockDatabase. onUpdate and two custom broadcast actions all end in updateWidget, differing
 * only in the flag passed on to WidgetBitmapTarget: true for system updates and the first action,
 * false for the second. updateWidget first pushes a RemoteViews with only the click handlers, then
 * reads the totals and per-row sale details and starts thumbnail loads that hand their results to
 * WidgetBitmapTarget. It then pushes the filled views again. The user's date format is rebuilt on
 * every broadcast and applied to sale times stored in a fixed pattern.
 */
package uk.co.valretix.android.livestock2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveStock4x2WidgetProvider extends AppWidgetProvider {

	/**
	 * One row per download slot, with columns for title, detail, bold detail, sale date and
	 * thumbnail; only the first slot has a title view, and -1 marks the missing one, checked
	 * before use.
	 */
	static final int[][] widgetViewIds = new int[][] {
		{R.id.widget4x2_saletitle, R.id.widget4x2_saledetails, R.id.widget4x2_saledetailsbold, R.id.widget4x2_lastsale, R.id.widget4x2_thumb},
		{-1, R.id.widget4x2_saledetails2, R.id.widget4x2_saledetailsbold2, R.id.widget4x2_lastsale2, R.id.widget4x2_thumb2},
		{-1, R.id.widget4x2_saledetails3, R.id.widget4x2_saledetailsbold3, R.id.widget4x2_lastsale3, R.id.widget4x2_thumb3},
		{-1, R.id.widget4x2_saledetails4, R.id.widget4x2_saledetailsbold4, R.id.widget4x2_lastsale4, R.id.widget4x2_thumb4},
		{-1, R.id.widget4x2_saledetails5, R.id.widget4x2_saledetailsbold5, R.id.widget4x2_lastsale5, R.id.widget4x2_thumb5},
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds)
	{
		SharedPreferences pref = PreferenceManager
		        .getDefaultSharedPreferences(context);
		String dateFormatString = pref.getString(
		        "prefs_date_format", context.getResources()
		                .getString(R.string.date_format_default));
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		        dateFormatString + " HH:mm");
		
		for (int appWidgetId : appWidgetIds) {
			// Each widget id is filled in turn with the same date format object.
			updateWidget(context, appWidgetManager, appWidgetId, true, dateFormat);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Null arguments skip all custom handling and go straight to the base class.
		if (context == null || intent == null) {
			super.onReceive(context, intent);
			return;
		}

		SharedPreferences pref = PreferenceManager
		        .getDefaultSharedPreferences(context);
		String dateFormatString = pref.getString(
		        "prefs_date_format", context.getResources()
		                .getString(R.string.date_format_default));
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		        dateFormatString + " HH:mm");
		
		String action = intent.getAction();

		if (action.equals("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE")) {
			try {
				AppWidgetManager appWidgetManager = AppWidgetManager
				        .getInstance(context);
				// An AppWidgetProvider is a BroadcastReceiver,
				// so we need to get the AppWidgetManager
				// to get a list of all appWidgetIds for this AppWidgetProvider
				ComponentName thisWidget = new ComponentName(context,
				        LiveStock4x2WidgetProvider.class);

				int[] allWidgetIds = appWidgetManager
				        .getAppWidgetIds(thisWidget);
				for (int appWidgetId : allWidgetIds) {
					// The first custom action passes true for isLaunchedFromWidget, like onUpdate.
					updateWidget(context, appWidgetManager, appWidgetId, true, dateFormat);
				}
			} catch (NullPointerException e) {
				Log.e("LiveStockLargeWidgetProvider onReceive()", e.toString());
			}
		} else if (action.equals("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE2")) {
			try {
				AppWidgetManager appWidgetManager = AppWidgetManager
				        .getInstance(context);
				// An AppWidgetProvider is a BroadcastReceiver,
				// so we need to get the AppWidgetManager
				// to get a list of all appWidgetIds for this AppWidgetProvider
				ComponentName thisWidget = new ComponentName(context,
				        LiveStock4x2WidgetProvider.class);

				int[] allWidgetIds = appWidgetManager
				        .getAppWidgetIds(thisWidget);
				for (int appWidgetId : allWidgetIds) {
					// The second custom action is the only path that passes false.
					updateWidget(context, appWidgetManager, appWidgetId, false, dateFormat);
				}
			} catch (NullPointerException e) {
				Log.e("LiveStockLargeWidgetProvider onReceive()", e.toString());
			}
		}
		// The deleted broadcast is handled here and not passed to super; every other action,
		// including the two custom ones, also reaches the base class.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
			        AppWidgetManager.EXTRA_APPWIDGET_ID,
			        AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// onDeleted receives only the single id carried in the broadcast, and only when
				// the extra is present.
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}

	}

	@SuppressLint("NewApi")
	private void updateWidget(Context context, AppWidgetManager appWidgetManager,
	        int appWidgetId, boolean isLaunchedFromWidget, SimpleDateFormat dateFormat)
	{

		// Stored sale times are parsed as wall-clock times in the data store's edmontonZone and
		// then formatted in its defaultZone, so the shown time is converted between the two zones.
		SimpleDateFormat isoDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm");
		isoDateFormat.setTimeZone(LiveStockApplication.getTimeZones().edmontonZone);

		// This changes the zone of the caller's format object on every call.
		dateFormat.setTimeZone(LiveStockApplication.getTimeZones().defaultZone);
		
		LiveStockDatabase salesRepository = LiveStockDatabase.getInstance(context);
		
		// Get the layout for the App Widget and attach an on-click listener
		// to the button
		Intent intent = new Intent(context, LiveStock.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		String packageName = context.getPackageName();
		RemoteViews views = new RemoteViews(packageName, R.layout.livestock_4x2widget);
		
		views.setOnClickPendingIntent(R.id.widget4x2_layout, pendingIntent);
		
		// add the refresh button
		intent = new Intent(context, LiveStockService.class);
		intent.putExtra("run_now", true);
		intent.putExtra("uk.co.valretix.android.livestock2.verbose", true);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// run_now and verbose flags are always present.
		pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget4x2_refresh, pendingIntent);

		// Set up initial view
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		// balances
		int balanceViewId = R.id.widget4x2_balance;
		int balanceTodayViewId = R.id.widget4x2_balance_today;
		int dlsViewId = R.id.widget4x2_dls;
		int dlsTodayViewId = R.id.widget4x2_dls_today;

		// report for today
		Date today = new Date();

		// The calendar is passed with today to each per-date query below.
		TimeZone tz = LiveStockApplication.getTimeZones().edmontonZone;
		GregorianCalendar gcal = new GregorianCalendar(tz); 

		ImageLoader mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderFactory.createImageLoader(context));
		
		String balance;
		try {
			balance = "$" + salesRepository.getCurrentBalance();
		}
		catch (NoDataException ex) {
			// A NoDataException is shown as a placeholder instead of failing the whole update.
			balance = "$???";
		}
		
		String dls;
		try {
			dls = salesRepository.getTotalDownloads();
		}
		catch (NoDataException ex) {
			dls = "?dl";
		}

		// Keeps the placeholder on any exception; a royalty of 12.5 is shown as "$12.50".
		String balanceToday = "$???";
		try {
			balanceToday = String.format("$%.2f", salesRepository.getRoyaltyOnDate(today, gcal));
		}
		catch (Exception ex) {
			// leave as $???
		}
		
		String dlsToday;
		try {
			dlsToday = context.getString(R.string.label_widget_dls) + salesRepository.countDownloadsOnDate(today, gcal);
		}
		catch (Exception ex) {
			dlsToday = context.getString(R.string.label_widget_dls) + "?";
		}
		
		try {
			// The downloads and redeemed credits parts each fall back to "?" on their own, so one
			// failing query does not hide the other.
			dlsToday += "  " + context.getString(R.string.label_widget_rcs) + salesRepository.sumRedeemedCreditsOnDate(today, gcal);
		}
		catch (Exception ex) {
			dlsToday += "  " + context.getString(R.string.label_widget_rcs) + "?";
		}
		
		views.setTextViewText(balanceViewId, balance);
		views.setTextViewText(balanceTodayViewId, balanceToday);
		views.setTextViewText(dlsViewId, dls);
		views.setTextViewText(dlsTodayViewId, dlsToday);
		
		// get the top 5 image downloads; values carry over to the next row when a row has no sales
		String imageTitle = "", jobDate = "", jobDetail = "";
		
		DownloadsCursor recentDls = salesRepository.getRecentDownloads(5);
		// Counts how often each image id has appeared so far. Its nth appearance asks for n sales
		// and shows the last one returned, so an image that appears in rows 0 and 2 shows its
		// first sale in row 0 and its second in row 2.
		Map<String, Integer> rowCurrentMap = new HashMap<String, Integer>(5);
		Integer rowCurrent;
		for (int i=0; i<5; i++) {
			// With fewer than five downloads the loop stops early, and the remaining slots keep
			// whatever the layout holds.
			if (!recentDls.moveToPosition(i)) {
				break;
			}
			String imageId = recentDls.getImageId();
			
			String editorial = "";
			try {
				// The suffix is added only when both values parse as integers and equal 1 and 2; a
				// parse failure leaves it empty.
				if ( Integer.parseInt(recentDls.getFileType()) == 1 && 
					 Integer.parseInt(recentDls.getLicenseType()) == 2 ) { 
					editorial = " (Ed)"; 
				}
			} catch (Exception ex) {}
			
			rowCurrent = rowCurrentMap.get(imageId);
			final Integer rowCurrentNoNulls = rowCurrent == null ? 0 : rowCurrent.intValue();
			rowCurrent = rowCurrentNoNulls + 1;
			rowCurrentMap.put(imageId, rowCurrent);
			
		    String vetta = recentDls.getVetta(); 
			
			SaleCursor sales = salesRepository.getSalesForImageLimited(imageId, rowCurrent);
			if (sales.getCount() > 0) {
				sales.moveToLast();
				jobDetail = sales.getSize() + " $" + sales.getRoyalty() + editorial;
				jobDate = sales.getSaleDate();
				imageTitle = salesRepository.queryTitle(imageId);
				try {
					// If the stored text does not match the fixed pattern, the raw string is
					// shown.
					jobDate = dateFormat.format(isoDateFormat.parse(jobDate));
				} catch (ParseException ex) {
					// leave jobDate as is
				}
				
			}
			// Closed on every pass, whether or not it had rows.
			sales.close();
			
			if (widgetViewIds[i][0] >= 0) {
				// fromHtml turns markup and entities in the title into styled text.
				views.setTextViewText(widgetViewIds[i][0], Html.fromHtml(imageTitle));
			}
			views.setTextViewText(widgetViewIds[i][1], jobDetail);
			views.setTextColor(widgetViewIds[i][1], FileTypeMapper.colorForType(vetta));
			
			views.setTextViewText(widgetViewIds[i][2], jobDetail);
			views.setTextColor(widgetViewIds[i][2], FileTypeMapper.colorForType(vetta));
			
			// The same detail goes into a plain and a bold view; only one is visible: the plain
			// one when vetta is "n", the bold one otherwise.
			if (vetta.contentEquals("n")) {
				views.setViewVisibility(widgetViewIds[i][1], View.VISIBLE);
				views.setViewVisibility(widgetViewIds[i][2], View.INVISIBLE);
			} else {
				views.setViewVisibility(widgetViewIds[i][1], View.INVISIBLE);
				views.setViewVisibility(widgetViewIds[i][2], View.VISIBLE);
			}
			
			views.setTextViewText(widgetViewIds[i][3], jobDate);
						
			// load the image
			ImageView lsImageBlank = new ImageView(context);
			// This ImageView is never added to any layout; the result reaches the widget through
			// WidgetBitmapTarget, which is given the RemoteViews and this slot's thumbnail view
			// id.
			lsImageBlank.setLayoutParams(new ViewGroup.LayoutParams(70, 70));
			String imageUrl = ThumbnailUrls.buildThumbnailUrl(imageId, "1");
			int viewId = widgetViewIds[i][4];
			mImageLoader.displayImage(imageUrl, lsImageBlank, 
					new WidgetBitmapTarget(this, views, viewId, isLaunchedFromWidget, context));
		}
		// Closed only after all rows are read, because each pass moves this cursor to its
		// position.
		recentDls.close();
		
		// Tell the AppWidgetManager to perform an update on the current app widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
		

	}
	
}
