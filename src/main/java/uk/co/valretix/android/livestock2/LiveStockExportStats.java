/*
 * Builds a comma-separated sales report for a date range the user picks and hands it to the system
 * share chooser. onCreate wires the export button to an ExportStatsClickListener that holds this
 * activity, and presets the start picker one month before the end picker. exportStats then reads
 * both pickers and queries the local database for sales between them. It joins each row into text
 * under a fixed header and sends the result in an ACTION_SEND intent whose MIME type comes from
 * the preferences.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Exports recent sale information as comma-separated text.
 */
public class LiveStockExportStats extends Activity {
    private Button exportButton;
    /**
     * Built when the field is initialised, so the listener already exists when onCreate attaches
     * it to the button.
     */
    private final View.OnClickListener exportClickListener = new ExportStatsClickListener(this);
    private Context context;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_stats);
        // Kept so that exportStats can reach the preferences, string resources and database
        // through this activity.
        context = this;

        exportButton = (Button) findViewById(R.id.export_button);
        exportButton.setOnClickListener(exportClickListener);

        // Default start date is one month before the end date
        DatePicker startDatePicker = (DatePicker) findViewById(R.id.export_start_date);
        DatePicker endDatePicker = (DatePicker) findViewById(R.id.export_end_date);
        // DatePicker months run from 0 (January) to 11, so the January case wraps to December of
        // the previous year instead of going to -1.
        int startMonth = endDatePicker.getMonth();
        int startYear = endDatePicker.getYear();
        int startDay = endDatePicker.getDayOfMonth();
        if (startMonth == Calendar.JANUARY) {
            startMonth = Calendar.DECEMBER;
            startYear--;
        } else
            startMonth--;
        // The day is clamped to the start month's length, so 31 March starts on the last day of
        // February.
        Calendar startMonthCalendar = new GregorianCalendar(startYear, startMonth, 1);
        startDay = Math.min(startDay, startMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        startDatePicker.updateDate(startYear, startMonth, startDay);
    }


    /**
     * Exports sale information between the chosen dates as comma-separated text.
     */
    final void exportStats() {
        // The export type becomes the MIME type of the share intent; the resource default applies
        // when the preference is unset.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String exportType = preferences.getString("prefs_export_type", getString(R.string.export_type_default));
        // Which dates are wanted
        DatePicker startDatePicker = (DatePicker) findViewById(R.id.export_start_date);
        DatePicker endDatePicker = (DatePicker) findViewById(R.id.export_end_date);
        // The end date is queried as the day after the picked day
        String endDate = String.format("%4d-%02d-%02d", endDatePicker.getYear(), endDatePicker.getMonth()+1,
                endDatePicker.getDayOfMonth()+1);
        // Months get +1 because the pickers count from 0; the start day is used as picked, so
        // sales on that day are included.
        String startDate = String.format("%4d-%02d-%02d", startDatePicker.getYear(), startDatePicker.getMonth()+1, 
                startDatePicker.getDayOfMonth());

        // Get the data
        LiveStockDatabase database = LiveStockDatabase.getInstance(context);
        SaleCursor saleCursor = database.getSalesBetween(startDate, endDate);
        // Format it
        StringBuilder stringBuilder = new StringBuilder(102400);
        stringBuilder.append("date,royalty,size,id,method,type,redeemedcredits,collection\n");
        // Runs getCount() times, appending one joined summary per row and advancing the cursor
        // after each; the header line above gives the column order.
        for (int i = 0; i < saleCursor.getCount(); i++) {
            stringBuilder.append(StringUtils.joinLines(saleCursor.getSummary(), ","));
            saleCursor.moveToNext();
        }
        saleCursor.close();
        // Send to user
        Intent exportIntent = new Intent(Intent.ACTION_SEND);
        exportIntent.setType(exportType);
        // The subject shows the end date as picked, not the following day that the query uses.
        exportIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %4d-%02d-%02d %s %4d-%02d-%02d", 
                context.getString(R.string.label_stats_export_1),
                startDatePicker.getYear(), startDatePicker.getMonth()+1,
                startDatePicker.getDayOfMonth(), context.getString(R.string.label_stats_export_2),
                endDatePicker.getYear(), endDatePicker.getMonth()+1, endDatePicker.getDayOfMonth()));
        exportIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
        startActivity(Intent.createChooser(exportIntent, context.getString(R.string.label_stats_export_3)));
    }
}
