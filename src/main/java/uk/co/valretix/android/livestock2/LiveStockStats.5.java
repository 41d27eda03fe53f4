/*
 * Builds an Android statistics screen: each report method queries a LiveStockDatabase, lays the
 * results out as text tables and puts them into the two frames statsRoyaltyGraph and
 * statsDownloadGraph, replacing whatever those frames held before. Shared fields hold the current
 * selection (year, month, category, grouping, period filter, collection type) that the queries and
 * icon helpers read, and graphType records which report was built last. Small helpers swap toolbar
 * icons to match the settings and look up a category's label. The database field must be set
 * before any report runs, and every report ends by making the buttons visible and setting the
 * title.
 */
package uk.co.valretix.android.livestock2;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Activity that keeps the stats selection state in plain fields and rebuilds one report at a time
 * into the same two frames; the report methods share no state with each other beyond db,
 * selectedYear, month and graphType.
 */
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Indexed by 1-based month number, so slot 0 is a zero placeholder and daysInMonth[1] is 31
     * and daysInMonth[2] is 28; the table holds one fixed value per month.
     */
    public static final int[] daysInMonth = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static final int[] MONTH_INDEX_STEPS = { 0, 2, 3, 4, 1};
    public static final int[] QUARTER_INDEX = { 0, 0, 1, 2, 3, 0, 4};
    /**
     * Three rows of six values each; callers index it as ROYALTY_RATES[row][column], so both
     * indices must stay within 0..2 and 0..5.
     */
    public static final int[][] ROYALTY_RATES = { {25, 25, 30, 35, 40, 45}, {15, 16, 17, 18, 19, 20}, {22, 22, 24, 26, 28, 30}};

    float[][] cachedRoyalties;

    /**
     * Static, so it is shared by every instance of the activity; it must be assigned before
     * doLightboxButton runs or that call fails with a null reference.
     */
    private static Spinner lbSpinner;

    /**
     * Raw list that lookupCategoryName treats as holding LabeledValue items; it must be non-null
     * before a lookup.
     */
    private static ArrayList categories;

    /**
     * Every report method calls into this without a null check, so it has to be assigned before
     * any report is shown.
     */
    LiveStockDatabase db = null;

    /**
     * Row captions for the five ranked entries of the best-of report; it needs at least five
     * entries because showRoyaltiesReport reads indices 0 to 4.
     */
    private String[] bestLabels;

    /**
     * Starts at -1 and is overwritten by each report method with its own code: 4 for the best-of
     * report, 13 for referrals, 18 for the monthly pp/gi tables and 19 for the daily ones.
     */
    int graphType = -1;
    /**
     * Selects the media button icon in updateMediaButton; 1, 2, 3, 4 and 6 have icons.
     */
    int groupBy = 1;
    /**
     * Selects the collection button icon; values 0 to 5 each map to an icon.
     */
    int collectionType = 0;

    /**
     * Selects the period button icon; only 0, 1 and 2 are handled.
     */
    int filterMode = 0;

    int categoryId = 0;
    /**
     * Year passed to the best-of, monthly and daily queries; the referral report ignores it.
     */
    private int selectedYear;
    /**
     * Month passed alongside selectedYear to the best-of and daily queries.
     */
    private int month;


    /**
     * Linear scan of categories for the first entry whose value equals categoryId; with an empty
     * list or no match the result stays "Unknown", and with duplicate values the earliest entry
     * wins.
     */
    private String lookupCategoryName() {
        String catName = "Unknown";

        // The unchecked cast means a non-LabeledValue element would only fail here at iteration
        // time with a ClassCastException.
        for (LabeledValue lv : (ArrayList<LabeledValue>) categories) {
            if (lv.value == categoryId ) {
                catName = lv.label;
                break;
            }
        }

        return catName;
    }

    /**
     * Picks the media button drawable from groupBy; a value with no case, such as 5, leaves the
     * current image unchanged.
     */
    private void updateMediaButton() {
        ImageButton mediaBtn = (ImageButton) findViewById(R.id.statsMediaButton);

        switch (groupBy) {
            case 1:
                mediaBtn.setImageResource(R.drawable.ic_menu_photo);
                break;

            case 2:
                mediaBtn.setImageResource(R.drawable.ic_menu_vector);
                break;

            case 3:
                mediaBtn.setImageResource(R.drawable.ic_menu_video);
                break;

            case 6:
                mediaBtn.setImageResource(R.drawable.ic_menu_flash);
                break;

            case 4:
                mediaBtn.setImageResource(R.drawable.ic_menu_audio);
                break;
        }
    }

    /**
     * Button handler that forwards the tap to the shared spinner, opening its selection list as if
     * the spinner itself had been clicked.
     */
    public void doLightboxButton(View v) {
        lbSpinner.performClick();
    }

    /**
     * Maps filterMode to the period button drawable; any other value keeps the existing image.
     */
    private void updatePeriodButton() {
        ImageButton periodBtn = (ImageButton) findViewById(R.id.statsPeriodButton);

        switch ( filterMode ) {
            case 2:
                periodBtn.setImageResource(R.drawable.ic_menu_1);
                break;
            case 1:
                periodBtn.setImageResource(R.drawable.ic_menu_12);
                break;
            case 0:
                periodBtn.setImageResource(R.drawable.ic_menu_star);
                break;
        }
    }

    /**
     * Maps collectionType to the collection button drawable; values outside 0 to 5 keep the
     * existing image.
     */
    private void updateCollectionButton() {
        ImageButton collectionBtn = (ImageButton) findViewById(R.id.statsCollectionButton);

        switch (collectionType) {
            case 0:
                collectionBtn.setImageResource(R.drawable.ic_menu_all);
                break;
            case 4:
                collectionBtn.setImageResource(R.drawable.ic_menu_v);
                break;
            case 3:
                collectionBtn.setImageResource(R.drawable.ic_menu_eplus);
                break;
            case 5:
                collectionBtn.setImageResource(R.drawable.ic_menu_ag);
                break;
            case 2:
                collectionBtn.setImageResource(R.drawable.ic_menu_db);
                break;
            case 1:
                collectionBtn.setImageResource(R.drawable.ic_menu_reg);
                break;

        }
    }

    /**
     * Builds two ranked tables from one query: the left frame lists the top five royalty entries
     * and the right frame the top five download entries, each row showing the bestLabels caption,
     * the value and the formatted date. topStats must hold at least ten strings, and bestLabels at
     * least five.
     */
    public void showRoyaltiesReport() {

        // Alpha 0x10 makes the row shade mostly transparent, so rows only lightly tint the
        // background; the header colour is fully opaque.
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        // Recorded before building so graphType reflects this report even if building stops
        // partway.
        graphType = 4;

        // First five entries are royalties, next five downloads, each "date:value"
        String[] topStats = db.getTopStatsTexts(selectedYear, month);

        ScrollView royalitySV = new ScrollView(this);
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            TextView label = new TextView(this);
            label.setText(getString(R.string.label_royalties));
            label.setTextColor(Color.BLACK);
            label.setPadding(8,0,0,0);
            tr.addView(label);
        tl.addView(tr);

        // Only the first entry is tested; when it is empty just the header row is shown, and any
        // non-empty later entry without a colon is shown as "?".
        if ( topStats[0].equals("") ) {
            //nothing found
        } else {
                // Fixed at five rows, so topStats[0..4] and bestLabels[0..4] are always read when
                // the first entry is non-empty.
                for (int i = 0; i < 5; i++) {

                    tr = new TableRow(this);
                    tr.setBackgroundColor(rowShade);
                    label = new TextView(this);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    label.setTextColor(paleYellow);
                    label.setPadding(8, 0, 0, 0);
                    label.setText(bestLabels[i]);
                    tr.addView(label);

                    label = new TextView(this);
                    label.setTextColor(paleOrange);
                    label.setPadding(8, 0, 8, 0);

                    // The split uses the first colon, so an entry such as "d:12.50" gives idx 1, a
                    // value of "12.50" and a date part of "d".
                    int idx = topStats[i].indexOf(':');
                    // An entry with no colon cannot be split, so both the value and the date
                    // column show "?" to keep the row at three cells.
                    if ( idx < 0) {
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    } else {
                        // Royalty values get a "$" prefix here; the download table below shows its
                        // numbers without one.
                        label.setText("$" + topStats[i].substring(idx + 1) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        // Everything before the colon is treated as the date and handed to
                        // formatDate for display.
                        String ds = topStats[i].substring(0, idx);
                        label.setText( formatDate(ds) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    }

                    tl.addView(tr);
            }
        }
        royalitySV.addView(tl);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        // Clearing first makes repeated calls replace the previous report instead of stacking
        // views in the frame.
        fl.removeAllViews();
        fl.addView(royalitySV);

        ScrollView downloadSV = new ScrollView(this);
        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            label = new TextView(this);
            label.setText(getString(R.string.label_downloads));
            label.setTextColor(Color.BLACK);
            label.setPadding(8, 0, 0, 0);
            tr.addView(label);
        tl.addView(tr);

        // Gated on topStats[0] as well, so an empty first royalty entry also leaves the download
        // table with only its header.
        if ( topStats[0].equals("") ) {

        } else {
                for (int i = 0; i < 5; i++) {

                    tr = new TableRow(this);
                    tr.setBackgroundColor(rowShade);
                    label = new TextView(this);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    label.setTextColor(paleYellow);
                    label.setPadding(8, 0, 0, 0);
                    label.setText(bestLabels[i]);
                    tr.addView(label);

                    label = new TextView(this);
                    label.setTextColor(paleOrange);
                    label.setPadding(8, 0, 8, 0);
                    // The download entries sit at offset 5, so row i reads topStats[i + 5],
                    // covering indices 5 to 9.
                    int idx = topStats[i+5].indexOf(':');
                    if ( idx < 0) {
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    } else {
                        label.setText(topStats[i+5].substring(idx + 1));
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        String ds = topStats[i+5].substring(0, idx);
                        label.setText( formatDate(ds) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);
                    }
                    tl.addView(tr);
            }
        }
        downloadSV.addView(tl);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(downloadSV);
        // Called only after both frames are filled, so the buttons reappear with the new report
        // already in place.
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_best);
    }

    /**
     * Shows two month-by-month lists that need no selection: referral earnings in the left frame
     * and admin adjustments, with a two-cell header, in the right frame. Each list walks its
     * cursor by position and closes it once the rows are built.
     */
    public void showReferralsReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 13;

        ScrollView royalitySV = new ScrollView(this);
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            TextView label = new TextView(this);
            label.setText(getString(R.string.label_referrals));
            label.setTextColor(Color.BLACK);
            label.setPadding(8, 0, 0, 0);
            tr.addView(label);
        tl.addView(tr);

        // An empty cursor leaves the table with only its header row.
        YearlyTotalsCursor refCursor = db.getReferralEarnings();

        for (int pos = 0; pos < refCursor.getCount(); pos++ ) {
            refCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            // The year is padded to width 4, so a row reads as the short month name followed by
            // the four-digit year.
            label.setText(String.format("%s %4d", shortMonthName(refCursor.getMonth()), refCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // amounts are stored in cents
            label.setText(String.format("$%1.2f", refCursor.getReferralEarnings() / 100.0f));
            tr.addView(label);

            tl.addView(tr);

        }
        // Closed right after the loop because the values have already been copied into the
        // TextViews.
        refCursor.close();

        royalitySV.addView(tl);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        fl.addView(royalitySV);

        ScrollView downloadSV = new ScrollView(this);
        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        label = new TextView(this);
        label.setText(getString(R.string.label_adminadjust1));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);
        label = new TextView(this);
        label.setText(getString(R.string.label_adminadjust2));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);
        tl.addView(tr);

        // Second independent query; its rows do not need to line up with the referral rows.
        YearlyTotalsCursor adminCursor = db.getAdminAdjustments();

        for (int pos = 0; pos < adminCursor.getCount(); pos++ ) {
            adminCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(adminCursor.getMonth()), adminCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);
            // Same cents conversion as the referral column, so -250 would read "$-2.50".
            label.setText(String.format("$%1.2f", adminCursor.getAdminAdjustments() / 100.0f));
            tr.addView(label);

            tl.addView(tr);

        }
        adminCursor.close();

        downloadSV.addView(tl);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ref_admin);
    }

    /**
     * Shows one row per cursor record in each of two tables for selectedYear: the left table shows
     * the group royalty and downloads under the gi header, the right the period royalty and
     * downloads under the pp header. Because both rows come from the same record, row n on the
     * left and row n on the right always describe the same month.
     */
    public void showPpgiReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 18;

        ScrollView royalitySV = new ScrollView(this);
        ScrollView downloadSV = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        // Both tables are built together in one pass over the cursor so their rows stay aligned.
        TableLayout tl2 = new TableLayout(this);

        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tl2.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        TextView label = new TextView(this);
        label.setText(getString(R.string.label_gi));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl.addView(tr);

        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);

        label = new TextView(this);
        label.setText(getString(R.string.label_pp));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl2.addView(tr);

        // Only the year is passed, so month does not affect this monthly report.
        YearlyTotalsCursor ppgiCursor = db.getCsvMonthlyDetails(selectedYear);

        for (int pos = 0; pos < ppgiCursor.getCount(); pos++ ) {
            ppgiCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Group royalty is stored in cents; dividing by 100.0f gives dollars, so 500 shows as
            // "$5.00".
            label.setText(String.format("$%1.2f", ppgiCursor.getGroupRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            // Concatenating with an empty string turns the int count into text; the column is
            // right-aligned so the digits line up.
            label.setText("" + ppgiCursor.getGroupDownloads());
            tr.addView(label);

            tl.addView(tr);

            // Second row for the same record goes into the right-hand table, keeping both tables
            // at the same row count.
            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Period royalty uses the same cents-to-dollars step as the group column.
            label.setText(String.format("$%1.2f", ppgiCursor.getPeriodRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getPeriodDownloads());
            tr.addView(label);

            tl2.addView(tr);

        }

        // Closed only after both rows for every record have been read.
        ppgiCursor.close();
        // The gi table goes into the left frame and the pp table into the right, despite the
        // scroll views' royalty and download names.
        royalitySV.addView(tl);
        downloadSV.addView(tl2);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        fl.addView(royalitySV);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);


        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ppgi);
    }
    /**
     * Daily version of the pp/gi report: it queries by selectedYear and month and puts the day
     * before the month name, otherwise building the same paired left and right tables with one row
     * per record in each.
     */
    public void showPpgiDailyReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 19;

        ScrollView royalitySV = new ScrollView(this);
        ScrollView downloadSV = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        TableLayout tl2 = new TableLayout(this);

        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tl2.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        TextView label = new TextView(this);
        label.setText(getString(R.string.label_gi));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl.addView(tr);

        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);

        label = new TextView(this);
        label.setText(getString(R.string.label_pp));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl2.addView(tr);

        // The month selection narrows the query here, unlike the monthly report, which passes the
        // year alone.
        YearlyTotalsCursor ppgiCursor = db.getCsvDailyDetails(selectedYear, month);

        for (int pos = 0; pos < ppgiCursor.getCount(); pos++ ) {
            ppgiCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            // Day is padded to width 2, so day 5 renders as " 5" and dates line up in the column.
            label.setText(String.format("%2d %s %4d", ppgiCursor.getDay(),
                          shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Cents to dollars again: 199 shows as "$1.99".
            label.setText(String.format("$%1.2f", ppgiCursor.getGroupRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getGroupDownloads());
            tr.addView(label);

            tl.addView(tr);

            // Matching row in the right table from the same record, so both tables keep the same
            // row order.
            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%2d %s %4d", ppgiCursor.getDay(),
                    shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Period royalty converted from cents in the same way as the group value.
            label.setText(String.format("$%1.2f", ppgiCursor.getPeriodRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getPeriodDownloads());
            tr.addView(label);

            tl2.addView(tr);

        }

        // Released after the loop, once every value has been copied into the views.
        ppgiCursor.close();
        royalitySV.addView(tl);
        downloadSV.addView(tl2);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        // Right frame gets the pp table below, mirroring the layout of the monthly report.
        fl.addView(royalitySV);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);


        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ppgidaily);
    }
}
