/*
 * Builds the statistics screens of an activity by turning database counts into tables and line
 * graphs inside two frame layouts, statsRoyaltyGraph and statsDownloadGraph. showSummaryTables
 * reads redeemed totals and targets and filters categories by the stored upload status. It then
 * fills both frames with tables of totals, rates and the credits still needed before the end of
 * the calendar year. showStatsChart reads daily or monthly series chosen by the selected year,
 * month, groupBy, collectionType, categoryId and filter fields, lists them as a table in the upper
 * frame and plots them in the lower one, optionally with reference lines. Both methods set
 * graphType first and rely on db, day, month and currentMonth being set before they are called.
 */
package uk.co.valretix.android.livestock2;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * The selection fields below are shared state: both display methods read them and rebuild both
 * frames from scratch on every call, so changing a field has no visible effect until one of the
 * methods runs again.
 */
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Index 0 is padding so that month numbers 1 to 12 index directly; February is always 28, so a
     * 29th of February is never counted or listed.
     */
    public static final int[] daysInMonth = { 0, 31,28,31,30,31,30,31,31,30,31,30,31 };
    /**
     * Maps a category row index (0 to 4) to the index passed to MemberUploadStatus, so
     * categoryNames may have at most five entries.
     */
    public static final int[] MONTH_INDEX_STEPS = { 0,2,3,4,1 };
    /**
     * Maps a groupBy value (0 to 6) to a category index; the default groupBy of 1 maps to category
     * 0.
     */
    public static final int[] QUARTER_INDEX= { 0,0, 1,2,3,0,4 };
    /**
     * Row 0 supplies the denominator and row 1 the numerator of the summary column headers, and
     * rows 0 and 1 also supply the percentage legends of the target lines; each row has six
     * columns, which caps the number of target columns.
     */
    public static final int[][] rateTable = {
            { 25,25,30,35,40,45 },
            { 15,16,17,18,19,20 },
            { 22,22,24,26,28,30 }
    };
    public static final String[] sizeLabels = {      "     XS","     S"," M","L","XL   ","XXL      ", "XXXL" };

    public static final String[][] videoFormats = {  { "Small Web", "0", "0.0" },
            { "Big Web", "0", "0.0" },
            { "NTSC", "0", "0.0" },
            { "PAL", "0", "0.0" },
            { "DV", "0", "0.0" },
            { "HD 720", "0", "0.0" },
            { "HD 1080", "0", "0.0" }
    };
    public static final String[][][] allTables = {  imageSizes, videoFormats, styleRows, complexityLevels };
    /**
     * month and currentMonth are 1-based, since they index daysInMonth and monthNames2 directly;
     * day is today's day of the month.
     */
    private int currentYear, currentMonth, selectedYear, month, day;
    private String filter;
    String[] monthNames2;
    private String[] categoryNames;

    float[][] cachedRoyalties, cachedDownloads, cachedMonthData;

    LiveStockDatabase db = null;
    int graphType=-1;
    String rcOffset = "86400";
    /**
     * Used both as a query argument and as an index into QUARTER_INDEX, so it must stay between 0
     * and 6 when reference lines are drawn.
     */
    int groupBy = 1;
    int collectionType = 0;
    /**
     * Zero selects the whole-portfolio queries and titles; any other value selects the lightbox
     * queries for that id.
     */
    int categoryId = 0;
    private int chartType = 0;

    /**
     * Fills the upper frame with per-category totals and rates and the lower frame with a grid
     * showing how far each category is from each target.
     */
    public void showSummaryTables() {
        graphType=8;
        // days left in the year, today included
        int daysToRatePeriodEnd = 1-day;
        for (int i = currentMonth; i <= 12; i++)
            daysToRatePeriodEnd += daysInMonth[i];
        // The clamp keeps the divisor of the credits-needed formula below nonzero even if day
        // exceeds the month length.
        if (daysToRatePeriodEnd < 1)
            daysToRatePeriodEnd = 1;

        int[] currentRedeemedTotals = db.getRedeemedTotals();
        // When the screenshots string resource equals "1", fixed totals replace the database
        // values; the array has five entries, one per possible category.
        if (getString(R.string.screenshots).contentEquals("1")) {
            currentRedeemedTotals = new int[] { 45678,34567,23456,12345,567 };
        }

        String uploadStatusStr = db.getMetadata("uploadstatus");
        int[][] rcTargets = db.getRcTargets();


        MemberUploadStatus memberUploadStatus;

        // A missing status or one shorter than five characters falls back to a fixed placeholder
        // status, so the isUploaded and isPending checks below always have an object to query.
        if (uploadStatusStr == null || uploadStatusStr.length()<5) {
            memberUploadStatus = new MemberUploadStatus("??????");
        }
        else {
            memberUploadStatus = new MemberUploadStatus(uploadStatusStr);
        }

        ScrollView scrollView1 = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tl.setLayoutParams(lp);

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(Color.LTGRAY);

        TextView s = new TextView(this);
        s.setText("Type");
        s.setTextColor(Color.BLACK);
        s.setPadding(8, 0, 0, 0);
        tr.addView(s);

        TextView s1 = new TextView(this);
        s1.setText(getString(R.string.label_totals));
        s1.setTextColor(Color.BLACK);
        s1.setPadding(8, 0, 0, 0);
        tr.addView(s1);

        TextView s2 = new TextView(this);
        s2.setText(getString(R.string.label_credits_per_weekday));
        s2.setTextColor(Color.BLACK);
        s2.setPadding(8, 0, 0, 0);
        tr.addView(s2);

        TextView s3 = new TextView(this);
        s3.setText("Est.");
        s3.setTextColor(Color.BLACK);
        s3.setPadding(8, 0, 0, 0);
        tr.addView(s3);


        tl.addView(tr);

        // Both tables index currentRedeemedTotals and rcTargets with the same category index, so
        // those arrays need at least as many entries as categoryNames.
        for (int countryIndex=0; countryIndex<categoryNames.length ; countryIndex++)
        {

            // Categories with no uploaded and no pending status are left out of the table
            // altogether.
            if (!memberUploadStatus.isUploaded(MONTH_INDEX_STEPS[countryIndex]) && !memberUploadStatus.isPending(MONTH_INDEX_STEPS[countryIndex]))
                continue;
            tr=new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            TextView t1=new TextView(this);
            t1.setText(categoryNames[countryIndex]);
            t1.setTextColor(Color.LTGRAY);
            t1.setPadding(8,0,0,0);
            tr.addView(t1);


            TextView t2=new TextView(this);
            t2.setText(""+currentRedeemedTotals[countryIndex]);
            t2.setTextColor(Color.LTGRAY);
            t2.setPadding(8,0,0,0);
            tr.addView(t2);

            TextView t3=new TextView(this);
            float creditsPerWeekPerCountry=-1;
            try {
                // The arithmetic is all int, so the quotient is whole before it is stored. For
                // example, a total of 3650 with 300 days left gives 3650*70 / (67*52) = 255500 /
                // 3484 = 73. The divisor is at least 2*52, since daysToRatePeriodEnd is at most
                // 365.
                creditsPerWeekPerCountry = currentRedeemedTotals[countryIndex] * 70 / ((367 - daysToRatePeriodEnd) * 52);
                t3.setText("" +(int) creditsPerWeekPerCountry);
            }
            catch (Exception e) {
                t3.setText("--");
            }

            t3.setTextColor(Color.LTGRAY);
            t3.setPadding(8,0,0,0);
            tr.addView(t3);

            TextView t4=new TextView(this);
            // A negative value means the calculation above did not complete, so the estimate shows
            // "--" as well; otherwise, with the 73 from the example, it shows 73*271 = 19783.
            if (creditsPerWeekPerCountry >= 0) {
                t4.setText("" + (int)(creditsPerWeekPerCountry*271));
            }
            else {
                t4.setText("--");
            }

            t4.setTextColor(Color.LTGRAY);
            t4.setPadding(8,0,0,0);
            tr.addView(t4);

            tl.addView(tr);
        }

        scrollView1.addView(tl);
        // removeAllViews runs before addView so repeated calls replace the old table instead of
        // stacking a new one under it.
        FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
        statsRoyaltyGraph.removeAllViews();
        statsRoyaltyGraph.addView(scrollView1);

        ScrollView scrollView1b = new ScrollView(this);

        TableLayout tl1 = new TableLayout(this);
        TableLayout.LayoutParams lp1=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tl1.setLayoutParams(lp1);

        TableRow tr1 = new TableRow(this);
        tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr1.setBackgroundColor(Color.LTGRAY);


        TextView sh0 = new TextView(this);
        sh0.setText("Type");
        sh0.setTextColor(Color.BLACK);
        sh0.setPadding(4, 0, 0, 0);
        tr1.addView(sh0);

        // The number of target columns comes from the first category's row of rcTargets, and each
        // header reads "rate/rate" from rateTable rows 1 and 0, for example "15/25".
        for (int n = 0;n< rcTargets[0].length;n++) {

            TextView sh = new TextView(this);
            sh.setText(""+rateTable[1][n]+"/"+rateTable[0][n]);
            sh.setTextColor(Color.BLACK);
            sh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sh.setPadding(4, 0, 0, 0);
            tr1.addView(sh);

        }

        tl1.addView(tr1);

        for (int countryIndex=0; countryIndex<categoryNames.length; countryIndex++)
        {
            if (!memberUploadStatus.isUploaded(MONTH_INDEX_STEPS[countryIndex]) && !memberUploadStatus.isPending(MONTH_INDEX_STEPS[countryIndex]))
                continue;
            tr1=new TableRow(this);
            tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            TextView st1=new TextView(this);
            // Takes the first three characters as a short label, so every category name must be at
            // least three characters long or substring throws.
            st1.setText(categoryNames[countryIndex].substring(0,3));
            st1.setTextColor(Color.LTGRAY);
            st1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            st1.setPadding(4,0,0,0);
            tr1.addView(st1);
            for (int i = 0;i<rcTargets[0].length;i++){
                TextView st = new TextView(this);
                // A reached target shows the yes label in green; otherwise the remaining gap shows
                // in cyan, for example a target of 1000 with 750 redeemed shows "250".
                if (currentRedeemedTotals[countryIndex]>=rcTargets[countryIndex][i]) {
                    st.setText(""+getString(R.string.label_yes));
                    st.setTextColor(Color.GREEN);
                    st.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                }
                else {
                    st.setText(String.format("%d",rcTargets[countryIndex][i]-currentRedeemedTotals[countryIndex]));
                    st.setTextColor(Color.CYAN);
                    st.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                st.setPadding(4,0,0,0);
                tr1.addView(st);
            }
            tl1.addView(tr1);
            // Each category gets a second row under its gap row, showing the per-target rate still
            // needed in parentheses.
            tr1=new TableRow(this);
            tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView st2=new TextView(this);
            st2.setText("("+getString(R.string.label_credits_per_weekday)+")");
            st2.setTextColor(Color.LTGRAY);
            st2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            st2.setPadding(4,0,0,0);
            tr1.addView(st2);

            for (int i = 0;i<rcTargets[0].length;i++){
                TextView st3 = new TextView(this);
                if (currentRedeemedTotals[countryIndex]>=rcTargets[countryIndex][i]) {
                    st3.setText("0");
                    st3.setTextColor(Color.GREEN);
                    st3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


                }
                else {
                    // Integer arithmetic on the gap plus one: a target of 1000, a total of 750 and
                    // 100 days left give 251*70 / (100*52) = 17570 / 5200 = 3, shown as "(3)".
                    int creditsNeeded = (rcTargets[countryIndex][i] - currentRedeemedTotals[countryIndex] + 1) * 70 / (daysToRatePeriodEnd * 52);
                    st3.setText(String.format("(%d)", creditsNeeded));
                    st3.setTextColor(Color.YELLOW);
                    st3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                st3.setPadding(4,0,0,0);
                tr1.addView(st3);
            }
            tl1.addView(tr1);
        }

        scrollView1b.addView(tl1);
        FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        statsDownloadGraph.removeAllViews();
        statsDownloadGraph.addView(scrollView1b);
        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_redeemed_credits_overview);


    }
    /**
     * Stores the chart kind, then builds either the daily view (0) or the monthly view (1); any
     * other value draws nothing but still sets the titles' buttons below.
     */
    public void showStatsChart(int chartTyp) {
        graphType=7;
        chartType = chartTyp;
        updateMediaButton();
        updateCollectionButton();
        switch (chartType) {
            case 0: {
                float [][] dailyStats;
                if (categoryId == 0) {
                    // dailyStats rows are read as: 0 the plotted RCs, 1 the divisor of the RC per
                    // dollar column, 2 the divisor of the RC per download column, and 3 the second
                    // series labelled "iS".
                    dailyStats = db.getDailySalesGraph(selectedYear, month, groupBy, rcOffset, collectionType, filter);
                }
                else {
                    dailyStats = db.getLightboxDailySalesGraph(selectedYear,month, groupBy, rcOffset, collectionType, categoryId, filter);
                }
                ScrollView scrollView1 = new ScrollView(this);

                TableLayout tl = new TableLayout(this);
                TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                tl.setLayoutParams(lp);

                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.setBackgroundColor(Color.LTGRAY);

                TextView s = new TextView(this);
                s.setTextColor(Color.BLACK);
                s.setPadding(8, 0, 0, 0);
                s.setText(String.format("%s %d",monthNames2[month],selectedYear));
                tr.addView(s);

                TextView s1 = new TextView(this);
                s1.setTextColor(Color.BLACK);
                s1.setPadding(8, 0, 8, 0);
                s1.setText(getString(R.string.label_rcs));
                s1.setGravity(Gravity.RIGHT);
                tr.addView(s1);

                TextView s1a = new TextView(this);
                s1a.setTextColor(Color.BLACK);
                s1a.setPadding(8, 0, 8, 0);
                s1a.setText("iS "+getString(R.string.label_rcs));
                s1a.setGravity(Gravity.RIGHT);
                tr.addView(s1a);


                TextView s2 = new TextView(this);
                s2.setTextColor(Color.BLACK);
                s2.setPadding(8, 0, 8, 0);
                s2.setText(getString(R.string.label_rc)+"/$");
                s2.setGravity(Gravity.RIGHT);
                tr.addView(s2);

                TextView s3 = new TextView(this);
                s3.setTextColor(Color.BLACK);
                s3.setPadding(8, 0, 8, 0);
                s3.setText(getString(R.string.label_rc)+"/"+getString(R.string.label_dl));
                s3.setGravity(Gravity.RIGHT);
                tr.addView(s3);

                tl.addView(tr);


                // The current month lists only up to today, while any other month lists its full
                // length; rows run from the latest day down to day 1, reading index x-1.
                int x = day;
                if (month!=currentMonth || selectedYear != currentYear)
                    x=daysInMonth[month];

                for (; x > 0; x--) {
                    tr=new TableRow(this);
                    tr.setBackgroundColor(0x10101010);

                    TextView t=new TextView(this);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    t.setTextColor(0xFFFFFFbb);

                    t.setPadding(8, 0, 0, 0);
                    t.setText(""+x);
                    tr.addView(t);

                    TextView t1=new TextView(this);
                    t1.setTextColor(0xFFFFCC88);
                    t1.setPadding(8, 0, 8, 0);
                    t1.setText(""+(int)dailyStats[0][x-1]);
                    t1.setGravity(Gravity.RIGHT);
                    tr.addView(t1);

                    TextView t1a=new TextView(this);
                    t1a.setTextColor(0xFFFFCC88);
                    t1a.setPadding(8, 0, 8, 0);
                    // A short or absent row 3 only blanks this one cell with "??" and logs the day
                    // index, leaving the rest of the row intact.
                    try {
                        t1a.setText("" + (int) dailyStats[3][x-1]);
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("LiveStockStats","redeemedCredits(): Fail on dailystats[3]["+(x-1)+"]");
                        t1a.setText("??");
                    }
                    t1a.setGravity(Gravity.RIGHT);
                    tr.addView(t1a);


                    TextView t2=new TextView(this);
                    t2.setTextColor(0xFFFFCC88);
                    t2.setPadding(8, 0, 8, 0);
                    // The ratio is shown only when both values are positive, which avoids an
                    // Infinity or NaN from a zero divisor; for example 12 RCs over 4.0 shows
                    // "3.00".
                    t2.setText(""+( dailyStats[0][x-1] > 0 && dailyStats[1][x-1] > 0 ? String.format("%1.2f",(dailyStats[0][x-1]/dailyStats[1][x-1])) : "-" ));
                    t2.setGravity(Gravity.RIGHT);
                    tr.addView(t2);

                    TextView t3=new TextView(this);
                    t3.setTextColor(0xFFFFCC88);
                    t3.setPadding(8, 0, 8, 0);
                    t3.setText(""+( dailyStats[0][x-1] > 0 && dailyStats[2][x-1] > 0 ? String.format("%1.2f",(dailyStats[0][x-1]/dailyStats[2][x-1])) : "-" ));
                    t3.setGravity(Gravity.RIGHT);
                    tr.addView(t3);


                    tl.addView(tr);
                }

                scrollView1.addView(tl);
                String[] monthLabels = getResources().getStringArray(R.array.month_graph_labels);
                FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
                statsRoyaltyGraph.removeAllViews();
                statsRoyaltyGraph.addView(scrollView1);

                // Plots row 0 against row 3 with month labels; the swipe listener gets this
                // activity twice.
                LineGraphView royalties = new LineGraphView(this, dailyStats[0],dailyStats[3] ,null, String.format(getString(R.string.label_rcs)+": %s %d",monthNames2[month],selectedYear) ,monthLabels,0, "iS RCs","calc RCs", new StatsSwipeListenerFG(this,this));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Both preferences default to off; the average lines are only considered when the
                // target lines are on.
                boolean showReferenceLines = preferences.getBoolean("prefs_show_rc_graph_targets",false);
                boolean showAverageLines = preferences.getBoolean("prefs_show_rc_graph_averages",false);
                if (showReferenceLines) {
                    // Same days-left calculation and clamp as in the summary tables, which keeps
                    // the creditsNeeded divisor below nonzero.
                    int daysToRatePeriodEnd = 1 - day;
                    for (int i = currentMonth; i <= 12; i++)
                        daysToRatePeriodEnd += daysInMonth[i];
                    if (daysToRatePeriodEnd < 1)
                        daysToRatePeriodEnd = 1;

                    int[] currentRedeemedTotals = db.getRedeemedTotals();
                    int[][] rcTargets = db.getRcTargets();

                    try {
                        // Any exception in this block, such as a groupBy outside QUARTER_INDEX or
                        // a short totals array, is logged and skips only the average lines.
                        int catIndex = QUARTER_INDEX[groupBy];

                        // Same integer formula as the summary's per-weekday column, drawn as a
                        // reference line labelled with the selected year.
                        float creditsPerWeekPerCountry = currentRedeemedTotals[catIndex] * 70 / ((367 - daysToRatePeriodEnd) * 52);
                        royalties.addReferenceLine(new ReferenceLine(creditsPerWeekPerCountry, (selectedYear) + " Avg", Color.argb(150, 50, 100, 250),2));
                        if (showAverageLines) {
                            int [] avgRedeemedTotals = db.getRedeemedCreditsByType(7);
                            int [] avg4wkRedeemedTotals = db.getRedeemedCreditsByType(28);

                            // These arrays are indexed by groupBy itself, not through
                            // QUARTER_INDEX; a 7-day total of 52 gives 52*10/52 = 10, and a 28-day
                            // total of 208 gives 208*10/208 = 10.
                            float rcAvg7Month = avgRedeemedTotals[groupBy] * 10 / 52;
                            float rcAvg28Days = avg4wkRedeemedTotals[groupBy] * 10 / 208;
                            royalties.addReferenceLine(new ReferenceLine(rcAvg7Month, "7 day Avg",Color.argb(150,120,250,250),2));
                            royalties.addReferenceLine(new ReferenceLine(rcAvg28Days, "4 wk Avg",Color.argb(150,50,200,250),2));
                        }
                    }
                    catch (Exception e) {
                        Log.e("LiveStockStats redeemedCredits",e.toString());
                    }
                    MemberUploadStatus memberUploadStatus;
                    String uploadStatusStr = db.getMetadata("uploadstatus");
                    if (uploadStatusStr == null || uploadStatusStr.length()<5) {
                        memberUploadStatus = new MemberUploadStatus("??????");
                    }
                    else {
                        memberUploadStatus = new MemberUploadStatus(uploadStatusStr);
                    }
                    // For each target column, the exclusive status picks rateTable row 0 and any
                    // other status picks row 1 for the legend, for example "25%"; a line is drawn
                    // only for targets the category has not yet reached.
                    for (int i = 0;i<rcTargets[0].length;i++){
                        int classID = memberUploadStatus.isExclusive(MONTH_INDEX_STEPS[QUARTER_INDEX[groupBy]]) ? 0 : 1;

                        String refLegend = ""+rateTable[classID][i]+"%";
                        if (currentRedeemedTotals[QUARTER_INDEX[groupBy]]<rcTargets[QUARTER_INDEX[groupBy]][i]) {
                            int creditsNeeded = (rcTargets[QUARTER_INDEX[groupBy]][i] - currentRedeemedTotals[QUARTER_INDEX[groupBy]] + 1) * 70 / (daysToRatePeriodEnd * 52);
                            royalties.addReferenceLine(new ReferenceLine(creditsNeeded,refLegend, Color.argb(150,150,250,50),2));
                        }

                    }
                }
                // The colours are assigned after construction but before the view is attached to
                // the frame.
                royalties.highColor = Color.rgb(230, 255, 60);
                royalties.lowColor = Color.rgb(255, 50, 0);
                royalties.baseColor = Color.rgb(255, 50, 0);


                FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
                statsDownloadGraph.removeAllViews();
                statsDownloadGraph.addView(royalties);

                if (categoryId==0) {
                    setTitleRes(R.string.stats_menu_daily_redeemed_credits);
                }
                else {
                    setTitle("Daily RCs for '"+lookupCategoryName()+"'");
                }

                break;
            }

            case 1: {

                float [][] monthlyStats;
                if (categoryId == 0) {
                    // monthlyStats rows follow the daily layout: 0 RCs, 1 the dollar divisor, 2
                    // the download divisor, each indexed by month minus one.
                    monthlyStats = db.getMonthlySalesGraph(selectedYear, groupBy, collectionType,filter);
                }
                else {
                    monthlyStats = db.getLightboxMonthlySalesGraph(selectedYear, groupBy,collectionType, categoryId,filter);
                }

                ScrollView scrollView1 = new ScrollView(this);

                TableLayout tl = new TableLayout(this);
                TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                tl.setLayoutParams(lp);

                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.setBackgroundColor(Color.LTGRAY);


                TextView s = new TextView(this);
                s.setTextColor(Color.BLACK);
                s.setPadding(8, 0, 0, 0);
                s.setText(String.format("%d",selectedYear));
                tr.addView(s);

                TextView s1 = new TextView(this);
                s1.setTextColor(Color.BLACK);
                s1.setPadding(8, 0, 8, 0);
                s1.setText(getString(R.string.label_rcs));
                s1.setGravity(Gravity.RIGHT);
                tr.addView(s1);

                TextView s2 = new TextView(this);
                s2.setTextColor(Color.BLACK);
                s2.setPadding(8, 0, 8, 0);
                s2.setText(getString(R.string.label_rc)+"/$");
                s2.setGravity(Gravity.RIGHT);
                tr.addView(s2);

                TextView s3 = new TextView(this);
                s3.setTextColor(Color.BLACK);
                s3.setPadding(8, 0, 8, 0);
                s3.setText(getString(R.string.label_rc)+"/"+getString(R.string.label_dl));
                s3.setGravity(Gravity.RIGHT);
                tr.addView(s3);


                tl.addView(tr);


                // The current year counts months up to the current one, and any other year counts
                // all twelve.
                int y = currentMonth ;
                if (selectedYear != currentYear) {
                    y = 12;
                }
                float yearsTotalRCs, yearsTotalRevenue, yearsTotalDownloads;
                yearsTotalDownloads=yearsTotalRCs=yearsTotalRevenue=0;
                // The totals use a separate counter, so y still holds the last month for the
                // per-month rows below.
                for (int i = y; i>0 ; i--) {
                    yearsTotalRCs += monthlyStats[0][i-1];
                    yearsTotalRevenue += monthlyStats[1][i-1];
                    yearsTotalDownloads += monthlyStats[2][i-1];
                }

                tr=new TableRow(this);
                tr.setBackgroundColor(0x10101010);

                TextView t=new TextView(this);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                t.setTextColor(0xFFFFFFbb);

                t.setPadding(8, 0, 0, 0);
                t.setText("Year Total");
                tr.addView(t);

                TextView t0=new TextView(this);
                t0.setTextColor(0xFFFFCC88);
                t0.setPadding(8, 0, 8, 0);
                t0.setText(""+(int)yearsTotalRCs);
                t0.setGravity(Gravity.RIGHT);
                tr.addView(t0);

                TextView t2=new TextView(this);
                t2.setTextColor(0xFFFFCC88);
                t2.setPadding(8, 0, 8, 0);
                //          rcs             /    rev
                t2.setText("" + ( yearsTotalRCs  > 0 && yearsTotalRevenue > 0 ? String.format("%1.2f", (yearsTotalRCs / yearsTotalRevenue)) : "-" ));
                t2.setGravity(Gravity.RIGHT);
                tr.addView(t2);

                TextView t3=new TextView(this);
                t3.setTextColor(0xFFFFCC88);
                t3.setPadding(8, 0, 8, 0);
                //          rcs            /    downloads
                t3.setText(""+ (yearsTotalRCs > 0 && yearsTotalDownloads > 0 ? String.format("%1.2f",yearsTotalRCs /yearsTotalDownloads) : "-"  ) );
                t3.setGravity(Gravity.RIGHT);
                tr.addView(t3);


                tl.addView(tr);

                // Monthly rows run from the latest month down to January, under the year-total
                // row.
                for (; y > 0; y--) {
                    tr=new TableRow(this);
                    tr.setBackgroundColor(0x10101010);


                    TextView u=new TextView(this);
                    u.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    u.setTextColor(0xFFFFFFbb);

                    u.setPadding(8, 0, 0, 0);
                    u.setText(shortMonthName(y));
                    tr.addView(u);

                    TextView u1=new TextView(this);
                    u1.setTextColor(0xFFFFCC88);
                    u1.setPadding(8, 0, 8, 0);
                    u1.setText(""+(int)monthlyStats[0][y-1]);
                    u1.setGravity(Gravity.RIGHT);
                    tr.addView(u1);

                    TextView u2=new TextView(this);
                    u2.setTextColor(0xFFFFCC88);
                    u2.setPadding(8, 0, 8, 0);
                    u2.setText("" + ( monthlyStats[0][y-1] > 0 && monthlyStats[1][y-1] > 0 ? String.format("%1.2f", (monthlyStats[0][y-1] / monthlyStats[1][y-1])) : "-" ));
                    u2.setGravity(Gravity.RIGHT);
                    tr.addView(u2);

                    TextView u3=new TextView(this);
                    u3.setTextColor(0xFFFFCC88);
                    u3.setPadding(8, 0, 8, 0);
                    u3.setText(""+( monthlyStats[0][y-1] > 0 && monthlyStats[2][y-1] > 0 ? String.format("%1.2f",(monthlyStats[0][y-1]/monthlyStats[2][y-1])) : "-"  ) );
                    u3.setGravity(Gravity.RIGHT);
                    tr.addView(u3);


                    tl.addView(tr);

                }

                scrollView1.addView(tl);

                String[] yearLabels = getResources().getStringArray(R.array.year_graph_labels);
                FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
                statsRoyaltyGraph.removeAllViews();
                statsRoyaltyGraph.addView(scrollView1);

                // Only row 0 is plotted here, with year labels and mode 1; the other two series
                // appear only in the table.
                LineGraphView rcs = new LineGraphView(this, monthlyStats[0], null, null,String.format(getString(R.string.label_rcs)+": %d",selectedYear) ,yearLabels,1, new StatsSwipeListenerFGB(this,this));
                FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
                statsDownloadGraph.removeAllViews();
                statsDownloadGraph.addView(rcs);

                if (categoryId==0) {
                    setTitleRes(R.string.stats_menu_monthly_redeemed_credits);
                }
                else {
                    setTitle("Monthly RCs for '"+lookupCategoryName()+"'");
                }

                break;
            }
        }
        // A categoryId of 0 gives 32 | 6 = 38; any other categoryId gives 16 | 6 = 22.
        setButtonVisibility((categoryId == 0 ? 32 : 16) | 6);
    }
}
