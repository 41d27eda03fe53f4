/*
 * Activity that shows royalty and download statistics as charts and as text tables, pulling its
 * figures from a LiveStockDatabase and a set of loader methods. The shared cursor is selectedYear
 * plus the 1-based month field. Every navigation method first moves that cursor and then calls
 * exactly one show method. Each show method rebuilds both panes: it clears the statsRoyaltyGraph
 * and statsDownloadGraph frames, adds a fresh chart or table to each, and sets graphType, the
 * button visibility and the title. db, monthNames2, day, currentYear and currentMonth must be set
 * before any show method runs.
 */
package uk.co.valretix.android.livestock2;

import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screens are swapped by replacing the children of two FrameLayouts rather than by switching
 * activities, so every view here shares the same fields.
 */
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Indexed by 1-based month number, with slot 0 only as padding. February is always 28, so leap
     * years are not accounted for here.
     */
    public static final int[] daysInMonth = {0,31,28,31,30,31,30,31,31,30,31,30,31};
    public static final int[] MONTH_INDEX_STEPS = {0,2,3,4,1};
    public static final int[] QUARTER_INDEX = {0,0,1,2,3,0,4};

    /**
     * Each row holds a label followed by a count of "0" and a value of "0.0" as starting text. The
     * arrays are static, so any change to their contents is shared by every instance.
     */
    public static final String[][] complexityLevels = {{"Basic", "0", "0.0"}
            , {"Moderate", "0", "0.0"}, {"Detailed", "0", "0.0"}, {"Complex", "0", "0.0"}, {"Elaborate", "0", "0.0"}};

    /**
     * month runs 1..12, as the wrap in decMonth/incMonth shows. day is used as the number of days
     * elapsed in the current month whenever a partial month is averaged.
     */
    private int currentYear, currentMonth, selectedYear, month, day;
    String currentText;
    StatsSummary firstSummary, secondSummary, thirdSummary, fourthSummary, fifthSummary;
    private String[] optionNames;

    LiveStockDatabase db = null;
    private int mode = -1;
    int graphType = -1;
    int groupBy = 1;
    int collectionType = 0;
    int filterMode = 0;
    int categoryId = 0;
    // 0: month view, 1: year view
    private int chartType = 0;
    private String filter;

    private StatsReloadTask reloadTask;
    private RcsTask rcsTask;

    String[] monthNames2;
    private String[] sizeNames, categoryNames;

    private HashMap sizeIndex, downloadsByYear, typeIndex, complexityIndex;

    /**
     * The show methods fill averageData with the selected year, dataThree with the year before and
     * dataFour with two years before. In each, row 0 holds royalties and row 1 holds downloads,
     * one column per month.
     */
    float[][] dataTwo, averageData, dataThree, dataFour, dataFive, dailyTotals_unused;
    /**
     * Filled from db.estimateRoyalty(): [0] is the royalty estimate and [1] is the download
     * estimate.
     */
    float[] dailyTotals;

    private static Spinner lbSpinner;
    private static ArrayList categories;

    /**
     * Loads three consecutive years of summaries and charts royalties (row 0) and downloads (row
     * 1), each with its own swipe listener for year navigation.
     */
    public void showYearGraphs() {
        String[] graphLabels = getResources().getStringArray(R.array.year_graph_labels);
        graphType = 16;
        averageData = loadYearSummary(selectedYear);
        dataThree = loadYearSummary(selectedYear-1);
        dataFour = loadYearSummary(selectedYear-2);
        // Series order is selected year, two years back, then one year back;
        // showNormalisedYearGraphs passes its data in the same order.
        GestureChartView graph = new GestureChartView(this, averageData[0], dataFour[0], dataThree[0],
                getString(R.string.label_gi_royalties) + ": " + selectedYear, graphLabels, 1, new YearRoyaltySwipeListener(this, this));
        GestureChartView graph2 = new GestureChartView(this, averageData[1], dataFour[1], dataThree[1],
                getString(R.string.label_gi_downloads) + ": " + selectedYear, graphLabels, 1, new YearDownloadSwipeListener(this, this));

        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_year_gi);

        FrameLayout frame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        frame.removeAllViews();
        frame.addView(graph);

        frame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        frame.removeAllViews();
        frame.addView(graph2);
    }

    /**
     * Builds two derived series per year from the month records: royalty per day (dataSixA) and
     * royalty per download (dataSixB). It then charts them against the two previous years.
     */
    public void showNormalisedYearGraphs() {
        String[] graphLabels = getResources().getStringArray(R.array.year_graph_labels);
        graphType = 2;
        averageData = loadYearRecords(selectedYear);
        dataThree = loadYearRecords(selectedYear-1);
        dataFour = loadYearRecords(selectedYear-2);

        float[][] dataSixA = new float[3][12];
        float[][] dataSixB = new float[3][12];
        for (int month=0; month<12; month++) {
            // The loop index is 0-based while the field month is 1-based, so month == this.month-1
            // picks the cursor month. That month is divided by the days elapsed rather than its
            // full length; the comparison years always use full months.
            int days = (month == this.month-1) ? LiveStockStats.this.day : daysInMonth[month+1];
            dataSixA[0][month] = averageData[0][month] / days;
            dataSixA[1][month] = dataThree[0][month] / daysInMonth[month+1];
            dataSixA[2][month] = dataFour[0][month] / daysInMonth[month+1];

            // A month with no downloads is divided by 10000 instead of zero, so it plots as a
            // near-zero value rather than infinity or NaN. For example, $5 with 0 downloads gives
            // 0.0005, and $5 with 20 downloads gives 0.25.
            dataSixB[0][month] = averageData[0][month] / (averageData[1][month] > 0 ? averageData[1][month] : 10000f);
            dataSixB[1][month] = dataThree[0][month] / (dataThree[1][month] > 0 ? dataThree[1][month] : 10000f);
            dataSixB[2][month] = dataFour[0][month] / (dataFour[1][month] > 0 ? dataFour[1][month] : 10000f);
        }
        GestureChartView graph = new GestureChartView(this, dataSixA[0], dataSixA[2], dataSixA[1],
                getString(R.string.label_royalty_per_day) + ": " + selectedYear, graphLabels, 1, ""+(selectedYear-2), ""+(selectedYear-1), new RoyaltyPerDaySwipeListener(this, this));
        GestureChartView graph2 = new GestureChartView(this, dataSixB[0], dataSixB[2], dataSixB[1],
                getString(R.string.label_royalty_per_download) + ": " + selectedYear, graphLabels, 1, ""+(selectedYear-2), ""+(selectedYear-1), new RoyaltyPerDownloadSwipeListener(this, this));

        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_normalised);

        FrameLayout frame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        frame.removeAllViews();
        frame.addView(graph);

        frame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        frame.removeAllViews();
        frame.addView(graph2);
    }

    // Steps back one month, wrapping to December of the previous year.
    private void decMonth() {
        month--;
        if (month<1) {
            month = 12;
            // selectedYear has no lower bound, so repeated steps back keep going into earlier
            // years.
            selectedYear--;
        }
    }

    // Steps forward one month; never moves past December of the current year.
    private void incMonth() {
        month++;
        if (month>12) {
            if (selectedYear<currentYear) {
                month = 1;
                selectedYear++;
            } else
                month = 12;
        }
    }

    /**
     * Swipe entry points for the daily text table: they step the month cursor and then redraw the
     * full text view.
     */
    final void goToPreviousMonth() {
        decMonth();
        showTextStats();
    }
    final void goToNextMonth() {
        incMonth();
        showTextStats();
    }

    /**
     * chartType 0 steps by month and 1 steps by year; any other value leaves the cursor unchanged
     * and only redraws.
     */
    final void goToPreviousPeriod() {
        switch (chartType) {
            case (0):
                decMonth();
                break;
            case (1):
                selectedYear--;
                break;
        } showStatsChart(chartType);
    }
    final void goToNextPeriod() {
        switch (chartType) {
            case (0):
                incMonth();
                break;
            case (1):
                if (selectedYear < currentYear) selectedYear++;
                break;
        } showStatsChart(chartType);
    }

    /**
     * These public methods take a View, which matches a layout onClick handler. They redraw
     * whichever view showCurrentView selects.
     */
    public void decYear(View v) {
        selectedYear--;
        showCurrentView();
    }
    public void incYear(View v) {
        if (selectedYear < currentYear) selectedYear++;
        showCurrentView();
    }
    public void decMonth(View v) {
        decMonth();
        showCurrentView();
    }
    public void incMonth(View v) {
        incMonth();
        showCurrentView();
    }
    final void previousMonthShowDayGraphs() {
        decMonth();
        showMonthGraph2();
    }
    final void nextMonthShowDayGraphs() {
        incMonth();
        showMonthGraph2();
    }
    final void previousMonthShowRoyaltyStats() {
        decMonth();
        showMonthPeriodGraph();
    }
    final void nextMonthShowRoyaltyStats() {
        incMonth();
        showMonthPeriodGraph();
    }
    /**
     * In each previous/next pair below, the previous step is unbounded and the next step is capped
     * at currentYear. Each pair redraws only the view its method calls, such as
     * showSizeByYearGraph or showUploadsGraph, whatever its name suggests.
     */
    final void previousYearShowTable() {
        selectedYear--;
        showCurrentView();
    }
    final void nextYearShowTable() {
        if (selectedYear < currentYear) selectedYear++;
        showCurrentView();
    }
    final void previousYearShowDayGraphs() {
        selectedYear--;
        showYearPeriodGraph();
    }
    final void nextYearShowDayGraphs() {
        if (selectedYear < currentYear) selectedYear++;
        showYearPeriodGraph();
    }
    final void previousYearShowGraphs() {
        selectedYear--;
        showYearGraphs();
    }
    final void nextYearShowGraphs() {
        if (selectedYear < currentYear) selectedYear++;
        showYearGraphs();
    }
    final void previousYearShowStats() {
        selectedYear--;
        showSizeByYearGraph();
    }
    final void nextYearShowStats() {
        if (selectedYear < currentYear) selectedYear++;
        showSizeByYearGraph();
    }
    final void previousYearShowNormalised() {
        selectedYear--;
        showUploadsGraph();
    }
    final void nextYearShowNormalised() {
        if (selectedYear < currentYear) selectedYear++;
        showUploadsGraph();
    }
    final void previousYearShowMonthly() {
        selectedYear--;
        showElsYearGraph();
    }
    final void nextYearShowMonthly() {
        if (selectedYear < currentYear) selectedYear++;
        showElsYearGraph();
    }
    final void previousMonthShowMonthly() {
        decMonth();
        showElsMonthGraph();
    }
    final void nextMonthShowMonthly() {
        incMonth();
        showElsMonthGraph();
    }
    final void previousYearShowYearly() {
        selectedYear--;
        showNormalisedYearGraphs();
    }
    final void nextYearShowYearly() {
        if (selectedYear < currentYear) selectedYear++;
        showNormalisedYearGraphs();
    }
    final void previousYearShowTextStats() {
        selectedYear--;
        showTextStats();
    }
    final void nextYearShowTextStats() {
        if (selectedYear < currentYear) selectedYear++;
        showTextStats();
    }

    /**
     * Renders two tables: daily figures for the cursor month in the top pane, and per-month
     * figures for the selected year plus an estimate row in the bottom pane. With a non-zero
     * categoryId, both tables come from the category-specific loaders instead.
     */
    public void showTextStats() {
        graphType = 3;

        float[][] dataX;
        // dataX rows are indexed by day-1, with royalties in row 0 and downloads in row 1.
        if (categoryId == 0) dataX = readMonthlyData(selectedYear, month);
        else dataX = readRangeData(selectedYear, month, categoryId);

        float[][] dataY;
        if (categoryId == 0)
            dataY = loadYearRecords(selectedYear);
        else
            dataY = loadMonthRecords(selectedYear, categoryId);

        GestureScrollView gsv = new GestureScrollView(this, new MonthTextSwipeListener(this, this));
        TableLayout table = new TableLayout(this);
        TableRow row = new TableRow(this);
        row.setBackgroundColor(0xffcccccc);
        TextView tv = new TextView(this);
        tv.setText(monthNames2[month] + " " + selectedYear);
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$$$");
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_dls));
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_download));
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        table.addView(row);

        // Days are listed newest first. In the current month of the current year the list starts
        // at the elapsed day count, so future days are not shown; otherwise it starts at the month
        // length from daysInMonth.
        for (int day = (month == currentMonth && selectedYear == currentYear) ? this.day : daysInMonth[month]; day>0; day--) {
            row = new TableRow(this);
            // Even and odd rows get slightly different translucent backgrounds, giving alternating
            // stripes.
            if ((day%2) == 0) row.setBackgroundColor(0x10101010);
            else row.setBackgroundColor(0x10181818);
            tv = new TextView(this);
            tv.setText(""+day);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(8, 0, 0, 0);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", dataX[0][day-1]));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText(""+(int)dataX[1][day-1]);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            float value = 0f;
            // Per-download royalty stays 0 on days without downloads, which avoids division by
            // zero.
            if (dataX[1][day-1] > 0f) value = (dataX[0][day-1] / dataX[1][day-1]);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            table.addView(row);
        }
        gsv.addView(table);

        FrameLayout fl = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        fl.removeAllViews();
        fl.addView(gsv);

        GestureScrollView gsv2 = new GestureScrollView(this, new YearTextSwipeListener(this, this));
        // Fetches the estimate for the extra red row; it is read fresh from the database on every
        // redraw.
        dailyTotals = db.estimateRoyalty();
        table = new TableLayout(this);
        row = new TableRow(this);
        row.setBackgroundColor(0xffcccccc);
        tv = new TextView(this);
        tv.setText(""+selectedYear);
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$$$");
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_dls));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        // The header row is already attached to the table here. The three cells added below still
        // appear, because they join the same row object.
        table.addView(row);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_download));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_day_short));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_downloads_per_day));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);

        // The estimate row shares the column layout of the month rows and is drawn in red to set
        // it apart.
        row = new TableRow(this);
        row.setBackgroundColor(0x10181818);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_estimate_short));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", dailyTotals[0]));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(""+(int)dailyTotals[1]);
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        float value = 0f;
        if (dailyTotals[1]>0f) value = (dailyTotals[0] / dailyTotals[1]);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", value));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);

        // the year table runs from the last month shown (current month in the current year) back to January
        int month = (selectedYear == currentYear) ? currentMonth : 12;
        int days = daysInMonth[month];
        // Per-day figures divide the estimate by the full length of the last month shown, for
        // example $31.00 over a 31-day month gives $1.00 per day.
        float value2 = (dailyTotals[0] / days);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", value2));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        value2 = (dailyTotals[1] / days);
        tv = new TextView(this);
        tv.setText(""+String.format("%1.1f", value2));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        table.addView(row);

        // The local month shadows the field; this.month below still refers to the cursor. Months
        // are listed from the last shown back to January, indexing dataY by month-1.
        for (; month>0; month--) {
            row = new TableRow(this);
            if ((month%2) == 0) row.setBackgroundColor(0x10101010);
            else row.setBackgroundColor(0x10181818);
            tv = new TextView(this);
            tv.setText(shortMonthName(month));
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", dataY[0][month-1]));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText(""+(int)dataY[1][month-1]);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            float value3 = 0f;
            if (dataY[1][month-1] > 0f) value3 = (dataY[0][month-1] / dataY[1][month-1]);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value3));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);

            // Only the month equal to the cursor month is averaged over the elapsed days; every
            // other month uses its full length from daysInMonth.
            days = (this.month == month) ? this.day : daysInMonth[month];
            value3 = (dataY[0][month-1] / days);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value3));
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            value3 = (dataY[1][month-1] / days);
            tv = new TextView(this);
            tv.setText(""+String.format("%1.1f", value3));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            table.addView(row);
        }

        gsv2.addView(table);

        // Buttons differ between the all-items view (categoryId 0) and a single category. The
        // title also switches to the category name from lookupCategoryName.
        setButtonVisibility((categoryId == 0 ? 32 : 16));
        if (categoryId == 0) {
            setTitleRes(R.string.stats_menu_text);
            Log.d("LiveStockStats", "Setting regular text stats title");
        }
        else {
            setTitle("Text Stats for '" + lookupCategoryName() + "'");
            Log.d("LiveStockStats", "Setting title: Text Stats for '" + lookupCategoryName() + "'");
        }

        fl = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(gsv2);
    }

    // Turns a "yyyy-mm-dd" (or "yyyy-mm") date into "d Month yyyy".
    private String formatDate(String str) {
        String day = "";
        try {
            if (str.length() == 10) {
                day = str.substring(8, 10);
                if (day.substring(0, 1).contentEquals("0")) day = day.substring(1);
            }
            String month = monthNames2[Integer.parseInt(str.substring(5, 7))];
            return day + " " + month + " " + str.substring(0, 4);
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("LiveStockStats dateToText", "date '" + str + "'");
            return "???";
        }
    }

}
