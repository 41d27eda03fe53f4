/*
 * Draws the large widget from the local database. It shows the account balance, total downloads,
 * today's royalty, downloads and redeemed credits, and the title, size, royalty and time of the
 * latest sale. onUpdate and onReceive both call updateWidget for each widget instance; the two
 * custom update actions differ only in the fullDownload flag they pass on. updateWidget gathers
 * strings with fallback defaults, picks a layout by host category and fills a RemoteViews. It then
 * starts the thumbnail load through a WidgetThumbnailCallback that receives the same views, and
 * wires the tap and refresh actions before pushing the views to AppWidgetManager.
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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Implements the LiveStock large widget, showing balance, downloads and
 * details of the most recent sale.
 */
public class LiveStockLargeWidgetProvider extends AppWidgetProvider {

    /** Updates all LiveStock app widgets. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id in the array is updated with fullDownload set to true.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, true);
        }
    }

    /**
     * Updates all widget instances on either of the LiveStock widget update actions
     * and handles widget deletion.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null context or intent nothing is handled here, and the call goes straight to the
        // base class.
        if (context != null && intent != null) {
            String action = intent.getAction();

            AppWidgetManager appWidgetManager;
            int [] appWidgetIds;
            // equals is called on the action itself, so a non-null action is expected. The widget
            // ids are looked up for this provider class because these custom broadcasts carry
            // none.
            if (action.equals("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE")) {
                try {
                    // Update all widget instances
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, LiveStockLargeWidgetProvider.class));
                    for (int appWidgetId : appWidgetIds) {
                        updateWidget(context, appWidgetManager, appWidgetId, true);
                    }   
                } catch (NullPointerException ex) {
                    // A NullPointerException in the update loop is logged, and handling continues
                    // with the checks below.
                    Log.e("LiveStockLargeWidgetProvider onReceive()", ex.toString());
                }
            } else if (action.equals("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE2")) {
                try {
                    // Update all widget instances
                    appWidgetManager = AppWidgetManager.getInstance(context);
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, LiveStockLargeWidgetProvider.class));
                    for (int appWidgetId : appWidgetIds) {
                        // The second action differs only in passing false as fullDownload.
                        updateWidget(context, appWidgetManager, appWidgetId, false);
                    }
                } catch (NullPointerException ex) {
                    Log.e("LiveStockLargeWidgetProvider onReceive()", ex.toString());
                }
            } 

            // Deletion is handled here: a valid id from the extras goes to onDeleted. Every other
            // action, including the two custom ones after their updates, is also passed to the
            // base class.
            if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                Bundle extras = intent.getExtras();
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    onDeleted(context, new int[] { appWidgetId });
                }
            } else {
                super.onReceive(context, intent);
            }
        } else
            super.onReceive(context, intent);
    }

    /** 
     * Updates a single LiveStock widget.
     */
    @SuppressLint("NewApi")
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, 
            int appWidgetId, boolean fullDownload) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormat = preferences.getString("prefs_date_format", 
                context.getResources().getString(R.string.date_format_default));
        // " HH:mm" is appended to the user's date format, so the last sale time is shown to the
        // minute.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat+" HH:mm");

        LiveStockDatabase database = LiveStockDatabase.getInstance(context);
        Date currentDate = new Date();
        // getTimeZones is called before each read of a TimeZones field in this method.
        LiveStockApplication.getTimeZones();
        TimeZone fromTimeZone = TimeZones.edmontonZone;
        // Today's royalty, download count and redeemed credits are all looked up for the current
        // instant in this calendar's zone.
        GregorianCalendar currentCalendar = new GregorianCalendar(fromTimeZone);

        // Image loader for the sale thumbnail
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderFactory.createImageLoader(context));

        // Default values, kept if the database lookups fail
        String balance = "$???";
        String dls = "?dl";

        // A NoDataException from either lookup leaves its placeholder text in place.
        try {
            balance = "$"+database.getCurrentBalance();
        } catch (NoDataException e) {
            // Default string is appropriate
        }
        try {
            dls = (database.getTotalDownloads());
        } catch (NoDataException e) {
            // Default string is appropriate
        }

        String accBalanceToday = "$???";
        String accDls;

        // What has been earned today
        try {
            // Formatted to two decimals, so a royalty of 3.5 shows as "$3.50".
            accBalanceToday = String.format("$%.2f", database.getRoyaltyOnDate(currentDate, currentCalendar));
        } catch (Exception ex) {
            // Default string is appropriate
        }

        // Downloads and redeemed credits today
        try {
            // Each daily figure is fetched separately, so a failed lookup shows "?" for that
            // figure only while the others keep their values.
            accDls = context.getString(R.string.label_widget_dls)+database.countDownloadsOnDate(currentDate, currentCalendar);
        } catch (Exception ex) {
            // Default string is appropriate
            accDls = context.getString(R.string.label_widget_dls)+"?";
        }
        try {
            accDls += ("  "+context.getString(R.string.label_widget_rcs)+database.sumRedeemedCreditsOnDate(currentDate, currentCalendar));
        } catch (Exception ex) {
            // Default string is appropriate
            accDls += ("  "+context.getString(R.string.label_widget_rcs)+"?");
        }

        String imageId = "";
        String downloadDetails = ""; 
        String downloadDate = "";
        String filename = "";
        String type = "";
        // Extract details of last download
        DownloadsCursor downloadsCursor = database.getRecentDownloads(1);
        // Only the single most recent download is read. When there is none, every sale field stays
        // empty and the thumbnail URL is built from an empty image id.
        if (downloadsCursor.getCount() > 0) {
            imageId = downloadsCursor.getImageId();
            type = downloadsCursor.getFileType();
            String suffix = "";
            try {
                // The " (Ed)" suffix is added only when the file type parses as 1 and the license
                // type parses as 2; a non-numeric value is caught and leaves no suffix.
                if (Integer.parseInt(downloadsCursor.getFileType()) == 1)
                    if (Integer.parseInt(downloadsCursor.getLicenseType()) == 2)
                        suffix = " (Ed)";
            } catch (Exception ex) {
                // Not important
            }

            // Last sale of this image
            SaleCursor saleCursor = database.getSalesForImageLimited(imageId, 1);
            // Details come from this image's latest sale: the size, a space, the royalty in
            // dollars, then any suffix.
            if (saleCursor.getCount() > 0) {
                downloadDetails = saleCursor.getSize()+
                        " $"+saleCursor.getRoyalty()+suffix;
                downloadDate = saleCursor.getSaleDate();
                filename = database.queryTitle(imageId);
                // Convert date to device time zone and user's date format
                try {
                    // The stored sale time is parsed as "yyyy-MM-dd HH:mm" in edmontonZone and
                    // reformatted in defaultZone with the user's format; if parsing fails, the raw
                    // stored string is shown.
                    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    LiveStockApplication.getTimeZones();
                    isoDateFormat.setTimeZone(TimeZones.edmontonZone);
                    Date tDate = isoDateFormat.parse(downloadDate);
                    LiveStockApplication.getTimeZones();
                    simpleDateFormat.setTimeZone(TimeZones.defaultZone);
                    downloadDate = simpleDateFormat.format(tDate);
                } catch (ParseException ex) {
                    // Not important
                }
            } else {
                // These resets repeat the initial empty values when the image has no sale rows.
                filename = "";
                downloadDate = "";
                downloadDetails = "";
            }
            // Both cursors are closed on every path that opens them.
            saleCursor.close();
        }
        downloadsCursor.close();

        Bundle appWidgetOptions = null;
        // getAppWidgetOptions needs API level 16, so older devices always get the home-screen
        // layout.
        if (Build.VERSION.SDK_INT >= 16)
            appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // Lock-screen widgets use their own layout
        int widgetCategory = android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN;
        int layout = R.layout.livestock_bigwidget;
        if (appWidgetOptions != null) {
            widgetCategory = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY,
                    android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
            // Only the keyguard host category switches to the lock-screen layout; any other
            // category, or missing options, keeps the big widget layout.
            if (widgetCategory == android.appwidget.AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD)
                layout = R.layout.livestock_lockscreen_widget;
        }

        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, layout);

        views.setTextViewText(R.id.bigwidget_balance, balance);
        views.setTextViewText(R.id.bigwidget_balance_today, accBalanceToday);
        views.setTextViewText(R.id.bigwidget_dls, dls);
        views.setTextViewText(R.id.bigwidget_dls_today, accDls);
        // The title goes through Html.fromHtml, so markup or entities in the stored title are
        // rendered rather than shown literally.
        views.setTextViewText(R.id.bigwidget_saletitle, Html.fromHtml(filename));
        views.setTextViewText(R.id.bigwidget_saledetails, downloadDetails);
        // The colour of the sale details follows the file type code; FileTypeMapper gets an empty
        // string when there is no download.
        views.setTextColor(R.id.bigwidget_saledetails, FileTypeMapper.colorForType(type));
        views.setTextViewText(R.id.bigwidget_lastsale, downloadDate);

        ImageView imageView = new ImageView(context);
        // This ImageView is never added to the widget; it serves only as the loader's display
        // target, while the callback holds the RemoteViews and the fullDownload flag.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(70, 70));

        // Load the thumbnail; the callback puts it into the widget views
        imageLoader.displayImage(ThumbnailUrls.buildThumbnailUrl(imageId, "1"),
                imageView, new WidgetThumbnailCallback(this, views, fullDownload, context));

        // Clicking the widget opens the main LiveStock screen
        Intent intent = new Intent(context, LiveStock.class);

        PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0, 
                intent, 0);
        views.setOnClickPendingIntent(R.id.bigwidget_layout, startActivityPendingIntent);

        // The refresh button runs the service now
        intent = new Intent(context, LiveStockService.class);
        // The refresh button starts LiveStockService with "run_now" and the verbose extra set to
        // true. FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its
        // extras with these.
        intent.putExtra("run_now", true);
        intent.putExtra("uk.co.valretix.android.livestock2.verbose", true);
        PendingIntent pendingUpdateIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.bigwidget_refresh, pendingUpdateIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
